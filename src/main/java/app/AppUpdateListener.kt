package app

import c.f.b.d.a.a.a
import c.f.b.d.a.i.c_2
import com.dalrarel.colorizememories.MainActivity

class AppUpdateListener<ResultT>( val activity: MainActivity, val minVersion: Int) :
    c_2<ResultT> {

    /**
     * Acts only when o() returns 2, e() is non-null and at least minVersion, and j() returns
     * non-null; otherwise nothing happens.
     */
    override fun b(appUpdateInfo: ResultT) {
        appUpdateInfo as a
        if (appUpdateInfo.o() == 2 && appUpdateInfo.e() != null) {
            // Start the update flow once the reported value reaches minVersion.
            if(appUpdateInfo.e()!! >= minVersion && appUpdateInfo.j(
                    c.f.b.d.a.a.c_2.c(0)
                ) != null) {
                activity.appUpdateManager.d(
                    appUpdateInfo,
                    0,
                    activity,
                    10
                )
            }
        }
    }

}
