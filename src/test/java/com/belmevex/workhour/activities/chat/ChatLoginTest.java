/*
 * Tests of the chat login that the page starts, run with the flow helpers of ChatFlow against the
 * stub chat server. One test logs in from the page and checks that the shared ChatData then holds
 * the user, token, templates and room, that the push token reaches the server, and that the unread
 * badge shows the server's count and rises on a new message. A second logs out through the WebView
 * and back in. The third checks that a login page, or an options list other than the logging-in
 * one, leaves chat logged out.
 */
package com.belmevex.workhour.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.network.model.chat.Room;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ChatServer;

public class ChatLoginTest extends ChatFlow {

    @Test
    public void pageWithChatOptionLogsInShowsBubbleWithUnreadAndIncomingRaisesIt() {
        // Sent before login, so this message is already part of the unread count the badge shows
        // right after the first login.
        ChatServer.sendAs("u2001", ROOM, "Before login");
        loginFromPage();

        ChatData chat = ChatData.getInstance();
        assertEquals("u1001", chat.getUser().getUserId());
        assertFalse(chat.getToken().isEmpty());
        assertEquals(ChatServer.templates("u1001"), chat.getTemplateMessages());
        assertNotNull(chat.getRoom(ROOM));
        // The device id reaches the server asynchronously after login, so it is polled rather than
        // asserted once.
        waitUntil(() -> GlobalData.GCM_TOKEN.equals(ChatServer.deviceId("u1001")));

        // The expected badge is rebuilt from the stub server: over every room in ChatData,
        // messages not sent by u1001 whose receiverRead is 0; two such in ROOM and none elsewhere
        // gives "2".
        int unread = 0;
        for (Room room : chat.getRoomList()) {
            for (ChatServer.StoredMessage m : ChatServer.messages(room.getRoomName())) {
                if (!m.sender.equals("u1001") && m.receiverRead == 0) unread++;
            }
        }
        TextView badge = main.findViewById(R.id.unread_message_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(unread), badge.getText().toString());

        ChatServer.sendAs("u2001", ROOM, "After login");
        // One incoming message must raise the badge by exactly one, for example from "2" to "3".
        String raised = String.valueOf(unread + 1);
        waitUntil(() -> badge.getText().toString().equals(raised));
    }

    @Test
    public void loginAgainAfterLogoutSendsTheNewToken() {
        loginFromPage();
        WebView web = main.findViewById(R.id.webview);
        // A URL ending in "/login.html?Logout" passed to shouldOverrideUrlLoading is how the page
        // logs out here.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, System.getProperty("workhour.domain") + "/login.html?Logout");
        // The next login brings a new token (the server ends the old one) and sends the push token again.
        GlobalData.GCM_TOKEN = "push-token-after-logout";
        pageFinished("3A,9H", "/index.html");
        waitUntil(() -> "push-token-after-logout".equals(ChatServer.deviceId("u1001")));
    }

    @Test
    public void loginPageOrOptionsWithoutChatDoNotLogIn() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageFinished("3A,9H", "/login.html");
        // Finishes on the index page, but with an options list that differs from the "3A,9H" the
        // logging-in tests pass; no chat login may follow.
        pageFinished("3A,9HX", "/index.html");
        // A fixed wait of about 20 pump-and-sleep rounds stands in for waitUntil, because the test
        // checks that something does not happen and so has no condition to wait for.
        for (int i = 0; i < 20; i++) {
            pump();
            Thread.sleep(25);
        }
        assertFalse(ChatData.getInstance().isLogin);
        assertFalse(main.findViewById(R.id.chat_container).getVisibility() == View.VISIBLE);
    }
}
