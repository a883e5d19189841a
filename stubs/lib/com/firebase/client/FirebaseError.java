// Stand-in for the legacy Firebase client's FirebaseError, which can't be had here: a cloud service with no server here; only the type is used.
package com.firebase.client;

public class FirebaseError {
}
