package app

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.tasks.OnSuccessListener
import com.dalrarel.colorizememories.MainActivity

class AppUpdateListener<ResultT>( val activity: MainActivity, val minVersion: Int) :
    OnSuccessListener<ResultT> {

    /**
     * Acts only when updateAvailability() returns 2, clientVersionStalenessDays() is non-null and at
     * least minVersion, and the flexible update (type 0) is allowed; otherwise nothing happens.
     */
    override fun onSuccess(appUpdateInfo: ResultT) {
        appUpdateInfo as AppUpdateInfo
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.clientVersionStalenessDays() != null) {
            // Start the update flow once the reported value reaches minVersion.
            if(appUpdateInfo.clientVersionStalenessDays()!! >= minVersion && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateOptions.defaultOptions(0)
                )) {
                activity.appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    0,
                    activity,
                    10
                )
            }
        }
    }

}
