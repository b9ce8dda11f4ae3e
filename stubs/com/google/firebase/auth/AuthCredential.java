// Stand-in for Firebase Authentication's AuthCredential (see FirebaseAuth).
package com.google.firebase.auth;

/** What signInWithCredential signs in with: a Google ID token. */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
