package app

import android.view.View
import com.dalrarel.colorizememories.MainActivity

class UpdateClickListener( val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each click calls a() again; repeated clicks are not filtered here.
        activity.appUpdateManager.a()
    }

}
