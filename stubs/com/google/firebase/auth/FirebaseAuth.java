// Stand-in for Firebase Authentication (a sign-in service, not reachable here): signs in the
// account a Google ID token names, for the life of the process.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The signed-in user. */
public class FirebaseAuth {
    private static Application process;
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    /** One instance per process: a new application object means a new process. */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || application != process) {
            process = application;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null until signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in the account named by the credential's ID token: a JWT whose payload holds the
     * account's "email" claim. No signature can be checked here. A token without one fails.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = null;
        String[] parts = credential.idToken == null ? new String[0] : credential.idToken.split("\\.");
        if (parts.length >= 2) {
            try {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                email = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("email", null);
            } catch (IllegalArgumentException | JSONException e) {
                email = null;
            }
        }
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }
}
