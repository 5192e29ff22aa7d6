// Stand-in for Firebase Crashlytics' FirebaseCrashlytics. The only served version, 18.4.3, needs
// firebase-common 20.3 with firebase-sessions, DataStore and coroutines 1.6, while the served
// analytics 17.4.0 and messaging 20.1.5 form one set on firebase-common 19.5.0; so this stands in
// with the members the app calls. Non-fatal reports are sent (here: written to the log) while
// collection is enabled, and kept until it is enabled otherwise, as the real library does.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Kept in memory only, so reports held while collection is off are lost if the process ends;
     * the real library keeps them on disk.
     */
    private final List<Throwable> unsentReports = new ArrayList<>();
    /** On by default, as when the manifest does not turn Crashlytics collection off. */
    private boolean collectionEnabled = true;

    FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Enables or disables sending reports; enabling sends the reports kept until then. */
    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled) {
            for (Throwable report : unsentReports) send(report);
            unsentReports.clear();
        }
    }

    /** Records a non-fatal exception. */
    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        if (collectionEnabled) {
            send(throwable);
        } else {
            unsentReports.add(throwable);
        }
    }

    /**
     * Only writes to the log; the real library uploads the report to Crashlytics.
     */
    private static void send(Throwable report) {
        Log.e(TAG, "Non-fatal exception reported", report);
    }
}
