/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory database has no rules
 * and no network, so it cancels no listener.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
