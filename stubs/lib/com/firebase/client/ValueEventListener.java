// Stand-in for the legacy Firebase client's ValueEventListener, which can't be had here: a cloud service with no server here.
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
