/*
 * Wraps FirebaseAuth's current user in LiveData so screens can observe sign-in changes.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/**
 * Activity-scoped holder of the signed-in Firebase user, shared by the activity (which refreshes it
 * after sign-in) and the settings and subscription screens.
 */
class AuthViewModel : ViewModel() {

    /**
     * Seeded at construction, so a user signed in earlier shows up without refreshUser.
     */
    private val user = MutableLiveData<FirebaseUser?>(FirebaseAuth.getInstance().currentUser)

    /** The signed-in user, or null before sign-in. */
    val currentUser: LiveData<FirebaseUser?> = user

    /** Publishes the user now signed in; called on the main thread once a sign-in succeeds. */
    fun refreshUser() {
        // Uses setValue, which LiveData allows only on the main thread.
        user.value = FirebaseAuth.getInstance().currentUser
    }
}
