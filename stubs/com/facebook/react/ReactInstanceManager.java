// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// ReactInstanceManager. It keeps the builder's application and the host's activity and back handler; its
// ReactContext is made when a ReactRootView starts an application and dropped by destroy. No JS runs, so Back is never
// handled by JS and goes straight to the host's default handler, and activity results reach no native module (none
// is linked). With developer support on, the developer menu is a dialog with its Reload entry.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {
    private final android.app.Application application;
    private final boolean useDeveloperSupport;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private ReactContext currentReactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        currentActivity = builder.currentActivity;
        useDeveloperSupport = builder.useDeveloperSupport;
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
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
        }
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        if (useDeveloperSupport && currentActivity != null) {
            new AlertDialog.Builder(currentActivity).setItems(new String[]{"Reload"}, null).show();
        }
    }

    public void destroy() {
        currentReactContext = null;
        currentActivity = null;
        backBtnHandler = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
