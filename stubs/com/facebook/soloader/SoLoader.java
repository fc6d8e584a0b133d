// Stand-in for React Native's SoLoader (com.facebook.soloader), which unpacks and loads native libraries that no JVM
// test can load: it only keeps that init was called.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
