// Stand-in for Firebase Auth, which can't be had here: a cloud service with no server here; anonymous sign-in makes a local uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (user == null) user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        FirebaseUser u = user;
        return Tasks.forResult(() -> u);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return user;
    }
}
