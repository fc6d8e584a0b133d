// Stand-in for firebase-database's FirebaseDatabase: the library is not served here, and its only
// caller stores the root reference in a field it never uses again.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final DatabaseReference root = new DatabaseReference("/");

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
