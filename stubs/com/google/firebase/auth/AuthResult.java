// Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth). The app only checks that
// sign-in succeeded and then asks FirebaseAuth for the user, so it carries nothing.
package com.google.firebase.auth;

/** The result of a successful sign-in. */
public class AuthResult {
    AuthResult() {
    }
}
