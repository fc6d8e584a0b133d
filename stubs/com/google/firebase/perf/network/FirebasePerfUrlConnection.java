// Stand-in for firebase-perf's FirebasePerfUrlConnection: telemetry only; the one served
// firebase-perf version cannot be built here. Measures nothing and returns the connection as given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
