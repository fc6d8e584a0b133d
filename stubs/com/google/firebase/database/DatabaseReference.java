// Stand-in for firebase-database's DatabaseReference: the library is not served here. Only the
// type is used (a field that is never read), so it holds just its path.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
