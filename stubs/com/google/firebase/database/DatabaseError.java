// Stand-in for a Firebase Realtime Database error (not the real service); the in-memory tree
// never cancels a listener, so none is made here.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }

    public String getMessage() { return message; }

    /**
     * This gives a plain Exception; Firebase returns a DatabaseException.
     */
    public Exception toException() { return new Exception(message); }
}
