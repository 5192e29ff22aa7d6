/*
 * Runs when the signed-in user's Firestore document has loaded and decides whether a cloud
 * colorization may start. The user's monthly cloud image count is compared with a remote config
 * limit. Users at the limit who still see ads are sent to subscriptions or shown a warning.
 * Everyone else has the file uploaded through the colorization view model. Read failures and
 * missing documents hide the ad overlay and show the cloud error.
 */
package com.dalrarel.colorizememories.fragments

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import app.model.User
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import de.mateware.snacky.Snacky
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

class MonthlyImagesCheckListener(
    private val authUser: FirebaseUser,
    private val activity: FragmentActivity,
    private val file: File,
    private val fragment: PictureLoaderFragment,
    private val inferenceDispatcher: CoroutineDispatcher
) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        // A failed read, or a missing user document, uploads nothing and ends the run with an error.
        if (task.isSuccessful){
            // A null result skips this whole block, so neither the upload nor an error message
            // happens.
            task.result?.also goodUserGet@ { doc ->
                if (doc.exists()){
                    // The document exists, so toObject is expected to return a user. The !! throws
                    // if it returns null.
                    val user = doc.toObject(User::class.java)!!
                    val maxFreeImages = Firebase.remoteConfig.getLong("free_monthly_cloud_images")
                    // Blocking needs a known count, the count at or above the limit, and adsHidden
                    // exactly false. For example, with a limit of 5, a count of 5 blocks and a
                    // count of 4 uploads. A null count or a null adsHidden also uploads.
                    if ((user.monthlyCloudImages != null)&&(user.monthlyCloudImages!! >= maxFreeImages) &&
                        (fragment.adViewModel.adsHidden.value == false)){
                        // The remote flag picks between the subscription screen and an indefinite
                        // warning snackbar.
                        if (Firebase.remoteConfig.getBoolean("new_subscriptions_enabled"))
                            (activity as MainActivity).replaceFragment(SubscriptionFragment())
                        else{
                            fragment.hideAdOverlay()
                            Snacky.builder()
                                .setView(fragment.binding!!.root)
                                .setText(fragment.getString(R.string.new_subscriptions_disabled))
                                .setDuration(Snacky.LENGTH_INDEFINITE)
                                .setActionText(android.R.string.ok)
                                .warning()
                                .show()
                        }
                        // This leaves onComplete entirely, so no upload starts for a blocked user.
                        return
                    }
                    fragment.colorizationViewModel.uploadMultipart(
                        this.file, authUser.uid, fragment.mode, fragment.withScratch, inferenceDispatcher
                    )
                    // Returning from the lambda skips the error handling below, which is reached
                    // only when the document does not exist.
                    return@goodUserGet
                }
                fragment.hideAdOverlay()
                fragment.showCloudErrorMessage()
            }
        } else {
            Log.e("PictureLoaderFragment","Unknown error during monthly cloud images registration")
            fragment.hideAdOverlay()
            fragment.showCloudErrorMessage()
        }
    }
}
