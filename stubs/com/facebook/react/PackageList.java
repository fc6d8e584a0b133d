// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// PackageList, which React Native's autolinking generates from the app's native npm packages. No native package is
// linked here, so the list is empty.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
