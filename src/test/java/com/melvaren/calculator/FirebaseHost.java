package com.melvaren.calculator;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.nio.charset.StandardCharsets;

/**
 * Host glue for the Firebase and sign-in stand-ins: what the real server and the sign-in screen
 * would provide. Used by the tests and by the start command.
 */
public final class FirebaseHost {

    private FirebaseHost() {
    }

    /** What the server already holds: the counters the app reads ("a" tips, "c" news) at 0. */
    public static void startServer() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("a").setValue(0);
        root.child("c").setValue(0);
    }

    /** The result Intent of the sign-in screen for the Google account with this email. */
    public static Intent signInResult(String email) {
        String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url("{\"email\":\"" + email + "\"}") + ".";
        return new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
