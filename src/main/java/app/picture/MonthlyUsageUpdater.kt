/*
 * Increments a user's monthly cloud image count. After the read of the user document completes, it
 * builds an update with the new count and a server timestamp and writes it back. The result of
 * that write is logged through UsageUpdateLogger. A failed read, a null result or a missing
 * document leaves the count unchanged.
 */
package app.picture

import android.util.Log
import app.model.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

class MonthlyUsageUpdater(private val userDocument: DocumentReference) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        if (task.isSuccessful) {
            task.result?.let { result ->
                if (result.exists()) {
                    // The !! throws if the snapshot cannot be mapped to User.
                    result.toObject(User::class.java)!!.apply {
                        val data = hashMapOf<String, Any>(
                            User.UPDATED_AT_KEY to FieldValue.serverTimestamp()
                        )
                        // A missing count counts as zero, so the first use writes 1. A stored 4
                        // becomes 5.
                        if (monthlyCloudImages == null) {
                            data[User.MONTHLY_CLOUD_IMAGES_KEY] = 1
                        } else {
                            data[User.MONTHLY_CLOUD_IMAGES_KEY] = monthlyCloudImages!! + 1
                        }

                        // update, not set: a set would replace the document and drop its FCM
                        // tokens and creation time.
                        val updateTask = userDocument.update(data)
                        updateTask.addOnCompleteListener(UsageUpdateLogger)
                    }
                }

            }

        }
    }

    /**
     * This listener has no state, so a single instance serves every update.
     */
    object UsageUpdateLogger : OnCompleteListener<Void> {
        override fun onComplete(taskUpdate: Task<Void>) {
            if (taskUpdate.isSuccessful) {
                Log.d("PictureLoaderFragment", "Monthly cloud images used updated")
            } else {
                Log.e("PictureLoaderFragment", "Unknown error during monthly cloud images registration")
            }
        }
    }
}
