// Stand-in for Firebase Crashlytics (a crash-report service, not available here): writes to the
// device log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash and breadcrumb reporting. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
