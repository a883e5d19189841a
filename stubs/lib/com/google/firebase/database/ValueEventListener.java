// Stand-in for the Firebase Realtime Database's ValueEventListener, which can't be had here: a cloud service with no server here.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
