/*
 * Covers MainActivity with no active network and the way its WebViewClient routes links. The first
 * test builds the activity while offline and expects the no-network toast. It then checks that no
 * reload happens while offline, restores a Wi-Fi connection and waits in real time for exactly one
 * reload. The second test calls shouldOverrideUrlLoading directly and reads the intents the
 * activity starts: tel: links dial, outside links go to ACTION_VIEW, and a path under the portal
 * domain stays in the WebView.
 */
package com.belmevex.workhour.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmevex.workhour.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** The page without network, and the links that leave it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    static {
        // Runs once when the class loads so the stub servers are up before either test builds
        // MainActivity.
        StubServers.startAll();
    }

    @Test
    public void offlineShowsTheMessageAndReloadsWhenTheNetworkReturns() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device is made to look offline before the activity is
        // created.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());

        // The count is taken after setup, so only reloads caused by the network check are
        // compared.
        int reloads = shadowOf(MainActivity.webView).getReloadInvocations();
        // Sleeps in real time and then drains the main looper, so anything MainActivity scheduled
        // meanwhile has run before the counts are compared.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no reload while offline", reloads, shadowOf(MainActivity.webView).getReloadInvocations());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Polls for up to 8 seconds, idling the looper every 100 ms, and stops as soon as the
        // count changes. The assert then demands exactly one more reload.
        long end = System.currentTimeMillis() + 8000;
        while (shadowOf(MainActivity.webView).getReloadInvocations() == reloads && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(reloads + 1, shadowOf(MainActivity.webView).getReloadInvocations());
        controller.pause();
    }

    @Test
    public void telDialsAndLinksOutsideThePortalOpenOutside() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView web = MainActivity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The base URL the assertions treat as the portal.
        String domain = System.getProperty("workhour.domain");
        while (shadowOf(main).getNextStartedActivity() != null) ; // the start's permission requests

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0912345678"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0912345678", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://maps.example.com/route?to=5001"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://maps.example.com/route?to=5001", view.getDataString());

        // a path that only starts like the portal is outside it too
        assertTrue(client.shouldOverrideUrlLoading(web, domain + "Old/index.html"));
        assertEquals(domain + "Old/index.html", shadowOf(main).getNextStartedActivity().getDataString());

        // The same domain followed by a slash is expected to stay in the WebView: false is
        // returned and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, domain + "/index.html"));
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause();
    }
}
