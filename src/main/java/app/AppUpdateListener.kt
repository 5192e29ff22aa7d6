package app

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.dalrarel.colorizememories.MainActivity

class AppUpdateListener( val activity: MainActivity, val minStalenessDays: Int) :
    OnSuccessListener<AppUpdateInfo> {

    /**
     * Acts only when an update is available, clientVersionStalenessDays() is non-null and at least
     * minStalenessDays, and the flexible update is allowed; otherwise nothing happens.
     */
    override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.clientVersionStalenessDays() != null) {
            // Start the update flow once the reported value reaches minStalenessDays.
            if(appUpdateInfo.clientVersionStalenessDays()!! >= minStalenessDays && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
                )) {
                activity.appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    10
                )
            }
        }
    }

}
