package com.belmevex.workhour.activities.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.activities.chat.room.RoomActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.activities.main.SendToJS;
import com.belmevex.workhour.data.network.socket.NetworkSocketUtils;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import stubserver.ChatServer;
import stubserver.StubServers;

/**
 * The chat as the driver reaches it: the page hands the session to the app, the app logs into chat,
 * the bubble opens the room list, a room opens the conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
abstract class ChatFlow {
    static {
        StubServers.startAll();
        // Retrofit hands its callbacks to the main looper only on Android, which it tells by the VM
        // name when it first starts. The config above gives these tests a class loader of their own,
        // so Retrofit starts here, as it would on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    static final String ROOM = "room_u1001_u2001";

    MainActivity main;

    /** Each test starts as a fresh process would: not logged into chat, no socket. */
    @Before
    public void freshChat() {
        NetworkSocketUtils.getInstance().close();
        ChatData.getInstance().isLogin = false;
        waitUntil(() -> !ChatServer.isOnline("u1001"));
    }

    /** The page sets the session through the bridge and finishes loading; the app logs into chat. */
    MainActivity loginFromPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageFinished("3A,9H", "/index.html");
        waitUntil(() -> main.findViewById(R.id.chat_container).getVisibility() == View.VISIBLE
                && NetworkSocketUtils.getInstance().isConnected());
        return main;
    }

    /** The page hands the session values (account, password, customer options) to the app and finishes loading. */
    void pageFinished(String options, String page) {
        WebView web = main.findViewById(R.id.webview);
        SendToJS bridge = (SendToJS) shadowOf(web).getJavascriptInterface("Android");
        bridge.setUserData("driver01", "123456", options);
        shadowOf(web).getWebViewClient().onPageFinished(web, System.getProperty("workhour.domain") + page);
    }

    /** A tap on the chat bubble. */
    RoomActivity openRoomList() {
        View bubble = main.findViewById(R.id.chat_icon);
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RoomActivity.class, next).setup().get();
    }

    /** A tap on the room's row; waits for the history that createroom brings. */
    ConversationActivity openConversation(RoomActivity rooms) {
        RecyclerView list = rooms.findViewById(R.id.roomRecyclerView);
        pump();
        list.findViewHolderForAdapterPosition(ChatData.getInstance().getRoomIndex(ROOM)).itemView.performClick();
        Intent next = shadowOf(rooms).getNextStartedActivity();
        int stored = ChatServer.messages(ROOM).size();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        waitUntil(() -> count(chat) >= Math.min(20, stored));
        return chat;
    }

    ConversationActivity loginAndOpenConversation() {
        loginFromPage();
        return openConversation(openRoomList());
    }

    static RecyclerView rows(ConversationActivity chat) {
        return chat.findViewById(R.id.conversationRecyclerView);
    }

    /** The row at position, scrolled into view. */
    static View row(ConversationActivity chat, int position) {
        RecyclerView list = rows(chat);
        list.scrollToPosition(position);
        pump();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static int lastPosition(ConversationActivity chat) {
        return count(chat) - 1;
    }

    static int count(ConversationActivity chat) {
        return rows(chat).getAdapter().getItemCount();
    }

    /** Waits until rows were added after the first `before` and the last one is a text row showing text. */
    static View waitForLastText(ConversationActivity chat, int before, String text) {
        waitUntil(() -> {
            if (count(chat) <= before) return false;
            View last = lastRowIfShown(chat);
            TextView body = last == null ? null : last.findViewById(R.id.message_body);
            return body != null && body.getText().toString().equals(text);
        });
        return row(chat, lastPosition(chat));
    }

    static View lastRowIfShown(ConversationActivity chat) {
        RecyclerView.ViewHolder holder = rows(chat).findViewHolderForAdapterPosition(lastPosition(chat));
        return holder == null ? null : holder.itemView;
    }

    static ChatServer.StoredMessage lastStored(String roomName) {
        List<ChatServer.StoredMessage> list = ChatServer.messages(roomName);
        return list.get(list.size() - 1);
    }

    /** Socket events and HTTP replies arrive on other threads and reach the UI through the main looper. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            pump();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The other party (dispatch01) on its own socket, as its own app would be. */
    static Socket otherPartyOnline() throws Exception {
        String chat = System.getProperty("workhour.chat");
        String body = new OkHttpClient().newCall(new Request.Builder().url(chat + "/login")
                .post(new FormBody.Builder().add("username", "dispatch01").add("password", "654321").add("type", "1").build())
                .build()).execute().body().string();
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.query = "token=" + JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
        Socket socket = IO.socket(chat, opts);
        socket.connect();
        waitUntil(() -> ChatServer.isOnline("u2001"));
        return socket;
    }
}
