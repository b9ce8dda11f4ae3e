// Stand-in for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth).
package com.google.firebase.auth;

/** Makes credentials from Google Sign-In results. */
public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** accessToken is not needed when an ID token is given. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
