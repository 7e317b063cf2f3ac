// Stand-in for Firebase Database's DatabaseError: never raised by the in-memory database.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() { }
}
