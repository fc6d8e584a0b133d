/*
 * Feeds push messages straight into MyFirebaseMessagingService.onMessageReceived and checks what
 * the app shows for each one. The checks cover dialogs found through ShadowDialog, notifications
 * posted under id 1410 or 0 with a channel per message kind, and calls into the main WebView or a
 * React Native page. Each body rides in the message data field. JSON bodies are told apart by CMD,
 * and plain strings by a DISPATCH prefix or a code before a star. Tests that open another screen
 * pause MainActivity so that screen is in front, then resume it so leaveMain can pause it again.
 */
package com.belmevex.workhour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.DispatchTestSupport;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.RnActivity;
import com.belmevex.workhour.activities.main.SendToJS;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.dialogs.AlertAdnormalDialog;
import com.belmevex.workhour.dialogs.NotificationDialog;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServers;

/** Push messages as the app shows them, with the main page open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static {
        StubServers.startAll();
    }

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private SendToJS page;
    private MyFirebaseMessagingService fcm;
    private NotificationManager notifications;

    @Before
    public void openMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        page = (SendToJS) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        // setupService runs onCreate, so the service is ready for onMessageReceived without a real
        // delivery.
        fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void leaveMain() {
        mainController.pause();
    }

    private void push(String body) {
        Bundle data = new Bundle();
        data.putString("message", body);
        // Idling afterwards runs any UI work the service posted before the assertions look.
        fcm.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so an older dialog of the same type from an earlier
        // push is passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        // A missing notification fails here rather than with a null pointer in the caller.
        Notification n = shadowOf(notifications).getNotification(id);
        assertNotNull(n);
        return n;
    }

    @Test
    public void abnormalAlcoholShowsTheAlertAndANotification() {
        // The concentration arrives as the string 25 and is shown as 0.25, both in the dialog and
        // as 0.25mg/L at the end of the notification text.
        push("{\"CMD\":\"AlcoholTestAbnormal\",\"Result\":[{\"CarNumber\":\"ABC-1234\",\"DriverName\":\"Test Driver\","
                + "\"AlcoholConcentration\":\"25\",\"Time\":\"2024/05/01 08:10:00\"}]}");
        AlertAdnormalDialog alert = shown(AlertAdnormalDialog.class);
        assertEquals("ABC-1234", text(alert, R.id.alert_adnormal_carnumber));
        assertEquals("Test Driver", text(alert, R.id.alert_adnormal_customer));
        assertEquals("0.25", text(alert, R.id.alert_adnormal_alcohol));
        Notification n = notification(1410);
        assertEquals("my_channel_01", n.getChannelId());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": 0.25mg/L"));

        // A null concentration is shown as 0.0, and notification 1410 is replaced with the new
        // text.
        push("{\"CMD\":\"AlcoholTestAbnormal\",\"Result\":[{\"CarNumber\":\"ABC-1234\",\"DriverName\":\"Test Driver\","
                + "\"AlcoholConcentration\":null,\"Time\":\"2024/05/01 08:12:00\"}]}");
        assertEquals("0.0", text(shown(AlertAdnormalDialog.class), R.id.alert_adnormal_alcohol));
        assertTrue(notification(1410).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": 0.0mg/L"));
    }

    @Test
    public void messageShowsItsDialogOnTheScreenInFront() {
        // The page asks for the dispatch screen; the started intent is taken from the shadow and
        // built by hand.
        page.openDispathActivity(6, "en", "1;8;", 1001);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Pausing MainActivity makes DispathActivity the screen in front, where the message dialog
        // must appear.
        mainController.pause();
        ActivityController<DispathActivity> dispatch = Robolectric.buildActivity(DispathActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // An OnMessage push shows its Title and Content in a NotificationDialog and posts on
        // my_channel_02.
        push("{\"CMD\":\"OnMessage\",\"Result\":[{\"Title\":\"Office\",\"Content\":\"Please call the office\"}]}");
        NotificationDialog dialog = shown(NotificationDialog.class);
        assertEquals("Office", text(dialog, R.id.alert_title));
        assertEquals("Please call the office", text(dialog, R.id.alert_content));
        assertEquals("my_channel_02", notification(1410).getChannelId());
        // Restores the order leaveMain expects: the dispatch screen paused and MainActivity
        // resumed.
        dispatch.pause();
        mainController.resume();
    }

    @Test
    public void dispatchPushReopensTheOpenDispatchScreenForTheSameDriver() {
        GlobalData.driverID = null; // a new process: nothing has left them yet
        GlobalData.functionRight = null;
        page.openDispathActivity(6, "en", "", 1001);
        Intent open = shadowOf(main).getNextStartedActivity();
        mainController.pause();
        ActivityController<DispathActivity> dispatch = Robolectric.buildActivity(DispathActivity.class, open).setup();

        // With the dispatch screen open, the push starts it again through the application, and the
        // text after the prefix becomes the dialog content.
        push("DISPATCH_New trip 5001 for ABC-1234");
        Intent again = shadowOf(main.getApplication()).getNextStartedActivity();
        dispatch.pause();
        // The reopened screen shows the dialog, and once its adapter is set, lists the open orders
        // 5001 and 5002 from the stub server.
        ActivityController<DispathActivity> reopened = Robolectric.buildActivity(DispathActivity.class, again).setup();
        assertEquals("New trip 5001 for ABC-1234", text(shown(NotificationDialog.class), R.id.alert_content));
        RecyclerView orders = DispatchTestSupport.list(reopened.get(), R.id.not_finish_recycler_view);
        DispatchTestSupport.waitUntil("the orders", () -> orders.getAdapter() != null);
        assertEquals(Arrays.asList(5001, 5002), DispatchTestSupport.ids(orders));
        reopened.pause();
        mainController.resume();
    }

    @Test
    public void dispatchHintShowsOnTheMainPageAndRefreshesTheReactNativePage() {
        // On the main page the same push shows the dialog and posts on my_channel_00.
        push("DISPATCH_New trip 5001 for ABC-1234");
        assertEquals("New trip 5001 for ABC-1234", text(shown(NotificationDialog.class), R.id.alert_content));
        assertEquals("my_channel_00", notification(1410).getChannelId());
        push("DISPATCH"); // no text after the keyword
        // With nothing after the keyword, the notification text is the whole body.
        assertEquals("DISPATCH", notification(1410).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The React Native page is started for a result, so its intent comes from the for-result
        // queue.
        page.openNewRNActivity("Test Driver", "ABC-1234", 1001, 6, "vi", "1;8;", "tok-1001", "U000001", "[]", "DispatchList", "C001", "T01");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        mainController.pause();
        ActivityController<RnActivity> rn = Robolectric.buildActivity(RnActivity.class, open).setup();
        // A Dispatch command while that page is in front emits refreshDispatch and posts on
        // my_channel_03 with the dispatch number in the text.
        push("{\"CMD\":\"Dispatch\",\"Result\":[{\"disaptchNumber\":\"5001\",\"opereation\":\"ADD\"}]}");
        // The React root is the first child of the content view, and its current context gives the
        // emitter whose event names are checked.
        ReactRootView root = (ReactRootView) rn.get().<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        DeviceEventManagerModule.RCTDeviceEventEmitter events = root.getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        assertTrue(events.getEventNames().contains("refreshDispatch"));
        Notification n = notification(1410);
        assertEquals("my_channel_03", n.getChannelId());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("5001"));
        rn.pause();
        mainController.resume();
    }

    @Test
    public void remindersAndAnnouncementsBecomeNotificationsAndThePageIsTold() {
        // A 001 code before the star posts notification 0 with the reminder title and the rest of
        // the body as text, then loads the onNotificationMessageReceived call into the main
        // WebView.
        push("001★Please punch in before 09:00");
        Notification reminder = notification(0);
        assertEquals("打卡提醒", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Please punch in before 09:00", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("javascript:webView_connect.onNotificationMessageReceived(\"data\")", shadowOf(MainActivity.webView).getLastLoadedUrl());

        // Loading a blank page first means the next URL check can only pass through the second
        // push.
        MainActivity.webView.loadUrl("about:blank");
        // Code 002 gives the announcement title, with the same text split and page call.
        push("002★Office closed on Friday");
        Notification announcement = notification(0);
        assertEquals("公告", announcement.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Office closed on Friday", announcement.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("javascript:webView_connect.onNotificationMessageReceived(\"data\")", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }
}
