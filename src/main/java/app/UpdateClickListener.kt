package app

import android.view.View
import com.dalrarel.colorizememories.MainActivity

class UpdateClickListener( val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each click calls completeUpdate() again; repeated clicks are not filtered here.
        activity.appUpdateManager.completeUpdate()
    }

}
