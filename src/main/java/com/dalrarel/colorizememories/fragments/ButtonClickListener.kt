/*
 * Handles clicks for the picture loader screen, with one listener per button and the constructor's
 * type choosing the action. Upload and camera actions start an external activity for a result on
 * the fragment, under request codes 20 and 30. Settings and cloud gallery swap the screen through
 * MainActivity. The two toggles switch the fragment's view model between offline and cloud mode
 * and show or hide the cloud images button to match.
 */
package com.dalrarel.colorizememories.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.io.File

class ButtonClickListener(private val fragment: PictureLoaderFragment,
                          private val buttonClickType: ButtonClickType) : View.OnClickListener{

    /**
     * Each constant selects one branch of onClick.
     */
    enum class ButtonClickType {UPLOAD, TAKE_PHOTO, SETTINGS, CLOUD_GALLERY, TOGGLE_DEVICE_OPTIONS, TOGGLE_CLOUD_OPTIONS}

    override fun onClick(v: View?) {
        when (buttonClickType) {
            ButtonClickType.UPLOAD -> {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                // Starting an activity for a result from a fragment that is not attached throws
                // IllegalStateException, so a detached fragment shows a restart message instead.
                if (fragment.isAdded) {
                    // Request code 20: image picked from the device gallery
                    fragment.startActivityForResult(intent, 20)
                } else {
                    // A fully detached fragment has no context, so then even the toast is skipped.
                    val context: Context? = fragment.context
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.error_general_restart_app), Toast.LENGTH_LONG).show()
                    }
                }
            }
            ButtonClickType.TAKE_PHOTO -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val activity: Activity = fragment.requireActivity()
                // resolveActivity returns null when no camera app is installed. In that case the
                // click silently does nothing.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    val filesDir = fragment.requireContext().filesDir
                    // The camera app writes the taken photo into this file
                    val file = File(filesDir, "tmp_taken_photo.jpg")
                    // FileProvider turns the private file into a content URI the camera app may
                    // write to. The authority must match a declared provider, or getUriForFile
                    // throws.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(fragment.requireContext(), "com.dalrarel.colorizememories.provider", file))
                    if (fragment.isAdded) {
                        // Request code 30: photo taken with the camera
                        fragment.startActivityForResult(intent, 30)
                    } else {
                        val context: Context? = fragment.context
                        if (context != null) {
                            Toast.makeText(context, context.getString(R.string.error_general_restart_app), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            ButtonClickType.SETTINGS -> {
                // The null check avoids a crash when the fragment has left its activity. The host
                // is assumed to be a MainActivity, so any other host fails the cast.
                if (fragment.activity != null) {
                    (fragment.activity as MainActivity).replaceFragment(SettingsFragment())
                }
            }
            ButtonClickType.CLOUD_GALLERY -> {
                if (fragment.activity != null) {
                    (fragment.activity as MainActivity).replaceFragment(
                        CloudImagesGalleryFragment().also {
                            // The gallery reads the current mode from its arguments under the key
                            // "mode".
                            it.arguments = Bundle().also { bundle -> bundle.putString("mode", fragment.mode) }
                        }
                    )
                }
            }
            ButtonClickType.TOGGLE_DEVICE_OPTIONS -> {
                // binding must be non-null here, which means the fragment's view must still exist.
                fragment.pictureLoaderViewModel.setOfflineMode(true)
                fragment.binding!!.cloudImagesButton.visibility = View.GONE
            }
            ButtonClickType.TOGGLE_CLOUD_OPTIONS -> {
                // The flag is read from remote config on every click, so a remote change takes
                // effect without a restart.
                if (Firebase.remoteConfig.getBoolean("cloud_mode_enabled")) {
                    fragment.pictureLoaderViewModel.setOfflineMode(false)
                    fragment.binding!!.cloudImagesButton.visibility = View.VISIBLE
                } else {
                    // Cloud mode is switched off remotely: fall back to the device option
                    fragment.binding!!.imgQualityButtonsArea.check(fragment.binding!!.deviceButton.id)
                    // Re-checking the device button keeps the radio group consistent with the
                    // mode. The view model's offline mode is left unchanged.
                    fragment.showDeviceOptions()
                }
            }
        }
    }
}
