// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not available here). The
// sign-in screen is the host's: it is started with GoogleSignInClient.getSignInIntent() and hands
// the chosen account back in its result Intent as the extras EXTRA_EMAIL and EXTRA_ID_TOKEN (a
// JWT whose payload holds the "email" claim, as Google's ID tokens do).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Entry to Google Sign-In. */
public final class GoogleSignIn {
    /** Result extra: the account's email address. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    /** Result extra: the account's ID token. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the screen gave no account back. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account the sign-in screen put into its result, or a failed Task when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account was chosen")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
