/*
 * Loads a cloud image in two stages. This target receives the first bitmap and makes a mutable
 * copy of it. It then starts a second Glide load and passes the copy to CloudPreviewTarget, which
 * reads context and fragment back from this object.
 */
package app.picture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.model.CloudImage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dalrarel.colorizememories.fragments.CloudImagesGalleryFragment
import kotlin.jvm.internal.Ref

class CloudBitmapTarget(val context: Context,
                        val urlRef: Ref.ObjectRef<String>,
                        val fragment: CloudImagesGalleryFragment,
                        cloudImage: CloudImage):
    CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val input = resource.copy(resource.config,true)
        // urlRef.element is read only when the first load finishes, not when this target is built.
        Glide.with(context).asBitmap().load(urlRef.element).into(CloudPreviewTarget(this, input))
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
