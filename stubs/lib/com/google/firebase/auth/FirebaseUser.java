// Stand-in for Firebase Auth's FirebaseUser, which can't be had here: a cloud service with no server here.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
