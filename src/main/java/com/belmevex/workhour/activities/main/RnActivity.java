/*
 * Hosts a React Native screen. It copies intent extras into the app's initial properties and runs
 * them in its own ReactInstanceManager, whose JS bundle path comes from CodePush. Activity
 * lifecycle, back presses and activity results are forwarded to that manager. While the activity
 * is resumed, a local "DispatchHint" broadcast becomes a "refreshDispatch" event in JS. A
 * permission result is not delivered at once: it is wrapped and run on the next onResume.
 */
package com.belmevex.workhour.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmevex.workhour.BuildConfig;
import com.belmevex.workhour.data.global.Setting;
import com.facebook.react.PackageList;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.microsoft.codepush.react.CodePush;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;

public class RnActivity extends ReactActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Registered in onResume and unregistered in onPause, so dispatch hints reach JS only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver pushMessageBroadCastReceiver;
    /**
     * mPermissionListener is supplied by JS through requestPermissions. mPermissionsCallback is
     * built when the result arrives and run once on the next onResume.
     */
    @Nullable private PermissionListener mPermissionListener;
    @Nullable private Callback mPermissionsCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native libraries have to be loaded before any React objects are built below.
        SoLoader.init(this, false);
        pushMessageBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // An intent with no action has nothing to match, so it is ignored.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "DispatchHint": {
                        // Before the React context exists, this call chain throws. The catch logs
                        // the failure and that hint is lost.
                        try {
                            mReactInstanceManager.getCurrentReactContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("refreshDispatch", "");
                        } catch (Exception e) {
                            Log.e("ReactNative", "Caught Exception: " + e.getMessage());
                        }
                    }
                    break;
                }
            }
        };
        mReactRootView = new ReactRootView(this);
        final ArrayList<ReactPackage> packages = new PackageList(getApplication()).getPackages();
        // Objects.toString with "" turns every missing extra into an empty string, so each
        // property is a non-null String and the tmsPage comparisons cannot throw.
        final String LANGUAGE = Objects.toString(getIntent().getStringExtra("Language"), "");
        final String TOKEN = Objects.toString(getIntent().getStringExtra("Token"), "");

        final String DRIVERID = Objects.toString(getIntent().getStringExtra("DriverID"), "");
        final String carNumber = Objects.toString(getIntent().getStringExtra("carNumber"), "");


        final String DRIVERNAME = Objects.toString(getIntent().getStringExtra("DriverName"), "");
        final String car_unicode = Objects.toString(getIntent().getStringExtra("car_unicode"), "");
        final String listCar = Objects.toString(getIntent().getStringExtra("listCar"), "");
        final String tmsPage = Objects.toString(getIntent().getStringExtra("pageName"), "");
        final String cust_ID = Objects.toString(getIntent().getStringExtra("cust_ID"), "");
        final String TeamID = Objects.toString(getIntent().getStringExtra("TeamID"), "");
        // Only the ClearManager page runs in landscape, following the sensor between its two
        // landscape sides. Every other page is locked to portrait.
        if(tmsPage.equals("ClearManager")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Country starts as "TW". TH, MY and VN map to their own codes, and any other cType value
        // also ends up as "TW".
        String country = "TW";
        if (Setting.getInstance().getcountry() != Setting.cType.TW) {
            if (Setting.getInstance().getcountry() == Setting.cType.TH) {
                country = "TH";
            } else if (Setting.getInstance().getcountry() == Setting.cType.MY) {
                country = "MY";
            } else if (Setting.getInstance().getcountry() == Setting.cType.VN) {
                country = "VN";
            }
        }


        // Developer support is on only in a debug build; it is what lets the menu key in onKeyUp
        // open the dev options dialog.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(packages)
                .setUseDeveloperSupport(BuildConfig.DEBUG)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setJSBundleFile(CodePush.getJSBundleFile("index.android.bundle"))
                .build();

        // These keys are the names the JS side reads. Some differ from the intent extras:
        // "Language" becomes "language" and "pageName" becomes "tmsPage".
        Bundle initialProperties = new Bundle();
        initialProperties.putString("language", LANGUAGE);
        initialProperties.putString("Token", TOKEN);
        initialProperties.putString("DriverID", DRIVERID);
        initialProperties.putString("carNumber", carNumber);

        initialProperties.putString("DriverName", DRIVERNAME);
        initialProperties.putString("country", country);
        initialProperties.putString("car_unicode", car_unicode);
        initialProperties.putString("listCar", listCar);
        initialProperties.putString("tmsPage", tmsPage);
        initialProperties.putString("cust_ID", cust_ID);
        initialProperties.putString("TeamID", TeamID);
        // The component name has to match the name the JS bundle registers, or nothing renders.
        mReactRootView.startReactApplication(mReactInstanceManager, "MyReactNativeApp", initialProperties);
        // System resources report the whole display's size in its current orientation, not the
        // size of this window.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // the landscape page takes the longer screen side as its width, whichever way the display
        // stands now
        if(tmsPage.equals("ClearManager")) {
            // Example: a 1080×1920 display gives width 1920 and height 1080 here, even before the
            // switch to landscape takes effect.
            width = Math.max(Resources.getSystem().getDisplayMetrics().heightPixels, Resources.getSystem().getDisplayMetrics().widthPixels);
            height = Math.min(Resources.getSystem().getDisplayMetrics().heightPixels, Resources.getSystem().getDisplayMetrics().widthPixels);
        }
        else {
            // Non-landscape pages use the display size as it stands, the same values read just
            // above.
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        // The root view gets these explicit pixel sizes instead of match-parent, so it may not
        // follow later size changes.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        setContentView(mReactRootView, params);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JS does not handle a back press; the screen then simply closes.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushMessageBroadCastReceiver);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action matches the only case the receiver handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushMessageBroadCastReceiver, new IntentFilter("DispatchHint"));
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // The deferred permission result runs once, after the manager has been resumed, and is
        // then cleared.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: tell the manager the host is gone, unmount the root view, then destroy
        // the manager itself.
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JS first. If JS leaves them unhandled, control returns through
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so it goes no further.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * This method and the next two only delegate to the activity's own implementations, as
     * PermissionAwareActivity requires.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return super.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return super.checkSelfPermission(permission);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to React modules that launched activities through this one.
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is kept so the result can reach it later. The two-argument call is the
        // platform request.
        mPermissionListener = listener;
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The listener is not called here. It runs from onResume, and it is cleared only when it
        // returns true; otherwise it stays for a later result.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }
}
