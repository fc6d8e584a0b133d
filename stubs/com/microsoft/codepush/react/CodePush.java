// Stand-in for CodePush for React Native, which downloads JS bundle updates that no JVM test can load: no update is
// ever installed, so the bundle is always the one in the APK's assets.
package com.microsoft.codepush.react;

public class CodePush {
    public static String getJSBundleFile(String assetsBundleFileName) {
        return "assets://" + assetsBundleFileName;
    }
}
