// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory
// tree has no access rules and no connection to lose, so no read is ever cancelled with one.
package com.google.firebase.database;

/** Why a read was cancelled. */
public final class DatabaseError {
    private DatabaseError() {
    }
}
