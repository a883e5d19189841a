// Stand-in for Firebase Auth's AuthResult, which can't be had here: a cloud service with no server here.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
