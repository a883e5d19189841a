// Stand-in for the Firebase Realtime Database's DatabaseError, which can't be had here: a cloud service with no server here; the local tree never cancels.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
