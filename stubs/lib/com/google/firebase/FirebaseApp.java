// Stand-in for Firebase's FirebaseApp, which can't be had here: its cloud services have no server here; it keeps the app context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp app;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        return app = new FirebaseApp(context.getApplicationContext());
    }

    public static synchronized FirebaseApp getInstance() {
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
