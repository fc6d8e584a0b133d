// Stand-in for React Native's SoLoader (com.facebook.soloader), which unpacks and loads native libraries that no JVM
// test can load: there is nothing to load, so init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
