// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (a service of the push system, not
// reachable here). Started with an Intent of action com.google.firebase.INSTANCE_ID_EVENT, it calls
// onTokenRefresh(), as the real one does when a new token is issued.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Told when the instance ID token changes. */
public class FirebaseInstanceIdService extends Service {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
