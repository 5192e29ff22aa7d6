/*
 * Finishes a cloud image load. It saves the first-stage bitmap and two mutable copies of this
 * bitmap as temporary files. On success it opens PictureViewerFragment with the gallery fragment's
 * mode. If any exception is thrown, it hides the overlay, disables the back callback and shows an
 * error snackbar.
 */
package app.picture

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.imaging.ImageUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import com.dalrarel.colorizememories.fragments.PictureViewerFragment
import de.mateware.snacky.Snacky

class CloudPreviewTarget(private val loader: CloudBitmapTarget, private val bitmap:Bitmap): CustomTarget<Bitmap>()
{
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            // The output and edited copies are separate bitmap objects, so changing one does not
            // change the other.
            val output = resource.copy(resource.config,true)
            val edited = resource.copy(resource.config,true)
            if(ImageUtils.saveTempBitmaps(loader.context, bitmap, output, edited)){
                // A false save result opens nothing and shows no error. A null activity (detached
                // fragment) also skips navigation.
                loader.fragment.activity?.also {
                    val mainActivity = it as MainActivity
                    val mode = loader.fragment.mode
                    mainActivity.replaceFragment(PictureViewerFragment().apply {
                        arguments = Bundle().apply {
                            putString("mode",mode)
                        }
                    })
                }
            }
        } catch (e:Exception) {
            // binding is null-checked, so the error display is skipped once the view is gone.
            loader.fragment.binding?.apply {
                overlay.visibility = View.GONE
                loader.fragment.onBackPressedCallback.isEnabled = false
                Snacky.builder().setView(root)
                    .setText(loader.fragment.getString(R.string.error_loading_img_from_cloud))
                    .setDuration(Snackbar.LENGTH_LONG)
                    .error()
                    .show()
            }

        }

    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
