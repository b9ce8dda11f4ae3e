// Stand-in for Firebase Instance ID (tokens are issued by the push servers, not reachable here):
// no token is ever issued.
package com.google.firebase.iid;

/** This app instance's push token. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null, as the real one returns while no token has been issued. */
    public String getToken() {
        return null;
    }
}
