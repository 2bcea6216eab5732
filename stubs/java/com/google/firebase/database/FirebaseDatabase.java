/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. The database
 * is a JSON tree in the file that the system property firebase.database.file names
 * (stubs/database.json by default).
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
