// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// ReactInstanceManager. It keeps the builder's settings and the host lifecycle state; its ReactContext is made when a
// ReactRootView starts an application. No JS runs, so Back is never handled by JS and goes straight to the host's
// default handler, and activity results reach no native module (none is linked).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final String jsBundleFile;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private final android.app.Application application;
    private Activity currentActivity;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private ReactContext currentReactContext;
    private boolean devOptionsDialogShown;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        currentActivity = builder.currentActivity;
        jsBundleFile = builder.jsBundleFile != null ? builder.jsBundleFile : "assets://" + builder.bundleAssetName;
        packages = builder.packages;
        useDeveloperSupport = builder.useDeveloperSupport;
        lifecycleState = builder.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void createReactContextInBackground() {
        if (currentReactContext == null) {
            currentReactContext = new ReactContext(application);
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        if (useDeveloperSupport) {
            devOptionsDialogShown = true;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public boolean isDevOptionsDialogShown() {
        return devOptionsDialogShown;
    }
}
