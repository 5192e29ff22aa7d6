package app

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.dalrarel.colorizememories.MainActivity

class SignInListener( val activity: MainActivity) : OnCompleteListener<AuthResult> {
    override fun onComplete(taskAuthResult: Task<AuthResult>) {

        // When isSuccessful is false the failure is only logged; nothing retries sign-in or refreshes the
        // user.
        if (taskAuthResult.isSuccessful) {
            // Sign in success, refresh the user
            Log.d("MainActivity", "Sign-in SUCCESS!")
            activity.authenticationViewModel.refreshUser()
        } else {
            // If sign in fails, log error message
            Log.w("MainActivity", "Sign-in FAILED! User could not be signed in anonymously")
        }
    }
}
