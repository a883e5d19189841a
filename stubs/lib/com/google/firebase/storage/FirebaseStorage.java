// Stand-in for Firebase Storage, which can't be had here: a cloud service with no server here; files are kept under the app's cache.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;
import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(new File(FirebaseApp.getInstance().getApplicationContext().getCacheDir(), "firebase-storage"), path));
    }
}
