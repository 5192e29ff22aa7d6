/*
 * Handles a fetched user-document snapshot by merging the FCM token into that document. An
 * existing document gets update(), and a missing one gets set() with a createdAt stamp as well.
 * Each write reports through RegistrationCallback, which clears the shared loading flag and logs
 * the outcome. A failed fetch only logs an error and leaves the loading flag unchanged.
 */
package app.data

import android.util.Log
import app.model.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

/** Creates or updates the user document with the FCM token once its snapshot has been fetched. */
class FcmTokenUpdater(private val firestore: DocumentReference, private val loadingState: LoadingState, private val fcmToken: String) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        // save the FCM token, using server timestamps for createdAt and updatedAt
        if (task.isSuccessful) {
            // A successful task with a null result runs neither write, so the loading flag is
            // never cleared.
            task.result?.let {
                // arrayUnion adds the token only if it is absent, so registering the same token
                // twice leaves no duplicate entry.
                val fcmTokenDoc = hashMapOf(
                    User.UPDATED_AT_KEY to FieldValue.serverTimestamp(),
                    User.FCM_TOKENS_KEY to FieldValue.arrayUnion(fcmToken)
                )
                if (it.exists()) {
                    val updateTask = firestore.update(fcmTokenDoc as Map<String, Any?>)
                    updateTask.addOnCompleteListener(RegistrationCallback(loadingState))
                } else {
                    // createdAt is set only when the document is first created, so later updates
                    // keep the original value.
                    fcmTokenDoc[User.CREATED_AT_KEY] = FieldValue.serverTimestamp()
                    val createTask = firestore.set(fcmTokenDoc as Map<String, Any?>)
                    createTask.addOnCompleteListener(RegistrationCallback(loadingState))
                }
            }
        } else {
            Log.e(TAG, "Unknown error during Instance ID registration")
        }
    }

    private class RegistrationCallback(private val loadingState: LoadingState? = null) :
        OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            loadingState?.isLoading?.setValue(false)
            if (task.isSuccessful) {
                Log.d(TAG, "Instance ID registration successful")
            } else {
                Log.e(TAG, "Unknown error during Instance ID registration")
            }
        }
    }

    companion object {
        private const val TAG = "FirestoreDataSource"
    }
}
