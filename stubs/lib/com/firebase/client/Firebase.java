// Stand-in for the legacy Firebase client, which can't be had here: a cloud service with no server here; it writes to the same in-memory tree as com.google.firebase.database.
package com.firebase.client;

import android.content.Context;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.net.URI;

public class Firebase {
    private final DatabaseReference ref;

    public Firebase(String url) {
        this(FirebaseDatabase.getInstance().getReference(URI.create(url).getPath()));
    }

    private Firebase(DatabaseReference ref) {
        this.ref = ref;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String path) {
        return new Firebase(ref.child(path));
    }

    public void setValue(Object value) {
        ref.setValue(value);
    }
}
