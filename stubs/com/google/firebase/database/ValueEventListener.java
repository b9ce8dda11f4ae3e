// Stand-in for Firebase Realtime Database's ValueEventListener (see FirebaseDatabase).
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Receives the answer to a read. */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
