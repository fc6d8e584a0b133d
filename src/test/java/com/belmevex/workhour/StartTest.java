/*
 * A Robolectric test of app start. The landing screen must start the main screen. The main
 * screen's web view must load the login page under the domain from the workhour.domain system
 * property and expose a JavaScript bridge named Android. The main screen must also request a
 * permission and store a 36-character UUID in both the default preferences and GlobalData.
 * Resuming it then reports app status 1 to the page.
 */
package com.belmevex.workhour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.belmevex.workhour.activities.landing.LandingActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static {
        // The static block starts the stub servers when the class loads, before any test builds an
        // activity that reaches them.
        StubServers.startAll();
    }

    @Test
    public void landingStartsMainWhichLoadsTheStartUrlWithTheBridge() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Only create runs at first, so the login URL can be checked before resume loads the
        // status call over it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        MainActivity main = controller.get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview));
        assertEquals(System.getProperty("workhour.domain") + "/login.html", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("Android"));
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // The empty default would fail the length check, so this also proves the UUID was written
        // to preferences.
        String uuid = PreferenceManager.getDefaultSharedPreferences(main).getString("UUID", "");
        assertEquals(uuid, GlobalData.UUID);
        assertEquals(36, uuid.length());

        controller.start().resume();
        assertEquals("javascript:webView_connect.sendStatusApp(1)", web.getLastLoadedUrl());
    }
}
