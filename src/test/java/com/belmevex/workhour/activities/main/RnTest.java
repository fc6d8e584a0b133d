/*
 * Checks the React Native screen that the bridge's openNewRNActivity starts, and the way back from
 * it. openPage calls the bridge with a fixed set of values and returns the intent MainActivity
 * started for a result. The tests build RnActivity from that intent and read the ReactRootView
 * placed first in its content frame. They check the props and orientation handed to it, recreation
 * in landscape, the menu key, and the back key, whose result is fed to MainActivity so it reaches
 * the page.
 */
package com.belmevex.workhour.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** The React Native page the web page opens, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class RnTest {
    static {
        StubServers.startAll();
    }

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SendToJS page;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = (SendToJS) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
    }

    /**
     * Shared helper. Its values reappear as props, for example 1001 as the string DriverID and
     * "vi" as language, so changing them means changing the assertions too.
     */
    static Intent openPage(MainActivity main, SendToJS page, String pageName) {
        page.openNewRNActivity("Test Driver", "ABC-1234", 1001, 6, "vi", "1;8;", "tok-1001", "U000001",
                "[\"ABC-1234\"]", pageName, "C001", "T01");
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Assumes the ReactRootView is the first child of the android.R.id.content frame; the cast
     * fails if anything else is placed there first.
     */
    static ReactRootView root(Activity rn) {
        return (ReactRootView) ((ViewGroup) rn.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void reactNativePageGetsItsComponentPropsAndOrientation() {
        RnActivity rn = Robolectric.buildActivity(RnActivity.class, openPage(main, page, "ClearManager")).setup().get();
        ReactRootView root = root(rn);
        assertEquals("MyReactNativeApp", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("vi", props.getString("language"));
        assertEquals("tok-1001", props.getString("Token"));
        assertEquals("1001", props.getString("DriverID"));
        assertEquals("ABC-1234", props.getString("carNumber"));
        assertEquals("Test Driver", props.getString("DriverName"));
        // No country is passed; it is expected to follow from the language vi.
        assertEquals("VN", props.getString("country"));
        assertEquals("U000001", props.getString("car_unicode"));
        assertEquals("[\"ABC-1234\"]", props.getString("listCar"));
        assertEquals("ClearManager", props.getString("tmsPage"));
        assertEquals("C001", props.getString("cust_ID"));
        assertEquals("T01", props.getString("TeamID"));
        // ClearManager is expected in sensor landscape while DispatchList below is portrait, so
        // orientation follows the page name.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, rn.getRequestedOrientation());

        RnActivity other = Robolectric.buildActivity(RnActivity.class, openPage(main, page, "DispatchList")).setup().get();
        assertEquals("DispatchList", root(other).getAppProperties().getString("tmsPage"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, other.getRequestedOrientation());
    }

    @Test
    public void landscapePageRecreatedInLandscapeKeepsItsSizeAndDropsItsOldInstance() {
        ActivityController<RnActivity> rn = Robolectric.buildActivity(RnActivity.class, openPage(main, page, "ClearManager")).setup();
        ReactInstanceManager first = root(rn.get()).getReactInstanceManager();
        // The land qualifier is added before recreate so the new instance is built with a
        // landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        rn.recreate();
        // The first instance manager must have lost its React context, so recreation does not keep
        // the old instance running.
        assertNull(first.getCurrentReactContext());
        ViewGroup.LayoutParams size = root(rn.get()).getLayoutParams();
        // Width must exceed height; the message prints them as WxH when it fails.
        assertTrue(size.width + "x" + size.height, size.width > size.height);
    }

    @Test
    public void menuKeyOpensNoDeveloperMenuInTheReleaseBuild() {
        RnActivity rn = Robolectric.buildActivity(RnActivity.class, openPage(main, page, "DispatchList")).setup().get();
        // Counted before the key press so dialogs left from setup do not count.
        int shown = ShadowDialog.getShownDialogs().size();
        rn.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backFromReactNativeReachesThePage() {
        Intent open = openPage(main, page, "DispatchList");
        // MainActivity is paused while the React screen is in front and resumed after the result,
        // in the order the real lifecycle would follow.
        controller.pause();
        RnActivity rn = Robolectric.buildActivity(RnActivity.class, open).setup().get();

        rn.onBackPressed();
        assertTrue(rn.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(rn).getResultCode(), shadowOf(rn).getResultIntent());
        controller.resume();
        // Checked after resume rather than after receiveResult, since the page call is expected
        // once MainActivity is back in front.
        assertEquals("javascript:webView_connect.sendStatusApp(1)", shadowOf(MainActivity.webView).getLastLoadedUrl());
        controller.pause();
    }
}
