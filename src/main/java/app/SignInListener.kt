package app

import android.util.Log
import c.f.b.b.o.c_2
import c.f.b.b.o.g_2
import com.dalrarel.colorizememories.MainActivity

class SignInListener<TResult>( val activity: MainActivity) : c_2<Any> {
    override fun a(taskAuthResult: g_2<Any>) {

        // When p() is false the failure is only logged; nothing retries sign-in or refreshes the
        // user.
        if (taskAuthResult.p()) {
            // Sign in success, refresh the user
            Log.d("MainActivity", "Sign-in SUCCESS!")
            activity.authenticationViewModel.refreshUser()
        } else {
            // If sign in fails, log error message
            Log.w("MainActivity", "Sign-in FAILED! User could not be signed in anonymously")
        }
    }
}
