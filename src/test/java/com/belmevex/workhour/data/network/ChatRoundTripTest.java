package com.belmevex.workhour.data.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.global.UserData;
import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.belmevex.workhour.data.network.chatnetwork.NetworkInterface;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.model.request.UpdateDeviceIdRequest;
import com.belmevex.workhour.data.network.model.response.ChatLoginResqponse;
import com.belmevex.workhour.data.network.socket.NetworkSocketUtils;
import com.belmevex.workhour.data.network.socket.SocketSendData;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ChatServer;
import stubserver.StubServers;

/** The chat REST calls (NetworkClient/NetworkInterface) and socket events (NetworkSocketUtils/SocketSendData) against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoundTripTest {
    static {
        StubServers.startAll();
    }

    private static final String ROOM = "room_u1001_u2001";

    /** Polls until the condition holds, running what the app posts to the main looper meanwhile. */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static List<Integer> ids(List<?> messages) {
        List<Integer> ids = new ArrayList<>();
        for (Object m : messages) {
            ids.add(m instanceof Message ? ((Message) m).getId() : ((ChatServer.StoredMessage) m).id);
        }
        return ids;
    }

    /** MainActivity logs into chat as its web page finishes loading (customer option 9H), which starts the socket. */
    private static MainActivity mainLoggedIn() throws Exception {
        UserData.getInstance().setAccount("driver01");
        UserData.getInstance().setPassword("123456");
        UserData.getInstance().setCustOption(new ArrayList<>(Arrays.asList("9H")));
        GlobalData.GCM_TOKEN = "fcm-token-" + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        WebView web = main.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, System.getProperty("workhour.domain") + "/main.html");
        await("chat login", () -> main.findViewById(R.id.chat_container).getVisibility() == View.VISIBLE);
        await("device id", () -> GlobalData.GCM_TOKEN.equals(ChatServer.deviceId("u1001")));
        await("socket", () -> NetworkSocketUtils.getInstance().isConnected() && ChatServer.isOnline("u1001"));
        return main;
    }

    @Test
    public void restCallsStoreWhatLaterCallsRead() throws Exception {
        NetworkInterface api = NetworkClient.getNetworkHelper();
        ChatLoginResqponse refused = api.login("driver01", "wrong", 1).execute().body();
        assertEquals(0, refused.getStatus());
        assertNull(refused.getToken());
        ChatLoginResqponse login = api.login("driver01", "123456", 1).execute().body();
        assertEquals(1, login.getStatus());
        assertEquals("u1001", login.getUser().getUserId());
        api = NetworkClient.getNetworkHelper(login.getToken());

        UpdateDeviceIdRequest device = new UpdateDeviceIdRequest();
        device.setDeviceId("fcm-rest");
        device.setDeviceType("android");
        device.setUserId("u1001");
        assertTrue(api.updateDeviceId(device).execute().isSuccessful());
        assertEquals("fcm-rest", ChatServer.deviceId("u1001"));

        // Pages of 2, each older than the oldest message already held, oldest first.
        List<ChatServer.StoredMessage> stored = ChatServer.messages(ROOM);
        int n = stored.size();
        List<Message> page = api.getChatHistory(ROOM, 2, last(stored).time + 1).execute().body().getMessages();
        assertEquals(ids(stored.subList(n - 2, n)), ids(page));
        page = api.getChatHistory(ROOM, 2, page.get(0).getTime()).execute().body().getMessages();
        assertEquals(ids(stored.subList(n - 4, n - 2)), ids(page));

        byte[] photo = "not really a jpeg".getBytes(StandardCharsets.US_ASCII);
        Message uploaded = new Message();
        uploaded.setMessage(api.uploadImageBase64(Base64.getEncoder().encodeToString(photo)).execute().body().getMessage());
        assertArrayEquals(photo, api.downloadFileWithDynamicUrlSync(uploaded.getImageMessage()).execute().body().bytes());
    }

    @Test
    public void socketJoinsAndRoutesPresenceAndMessagesToMainActivity() throws Exception {
        NetworkSocketUtils.getInstance().close();
        ShadowLog.clear();
        MainActivity main = mainLoggedIn();
        await("joined", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chat NetworkSocketUtils")) {
                if (item.msg.contains("joined")) return true;
            }
            return false;
        });

        Room room = ChatData.getInstance().getRoom(ROOM);
        assertFalse(room.isActive());
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + NetworkClient.getNetworkHelper().login("dispatch01", "654321", 1).execute().body().getToken();
        Socket dispatcher = IO.socket(System.getProperty("workhour.chat"), options);
        dispatcher.connect();
        try {
            await("online", room::isActive);
            int unread = room.getUnreadMessages();
            ChatServer.StoredMessage pushed = ChatServer.sendAs("u2001", ROOM, "Load at gate 3");
            await("unread", () -> room.getUnreadMessages() == unread + 1);
            assertEquals(pushed.id, last(room.getHistory()).getId());
            await("badge", () -> main.findViewById(R.id.unread_message_count).getVisibility() == View.VISIBLE);
        } finally {
            dispatcher.close();
        }
        await("offline", () -> !room.isActive());
    }

    @Test
    public void conversationGetsHistoriesEchoesSendsMarksReadUploadsAndSavesTemplates() throws Exception {
        if (!ChatData.getInstance().isLogin || !NetworkSocketUtils.getInstance().isConnected()) {
            mainLoggedIn();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("PASS_CURRENT_ROOM", ROOM);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        Room room = ChatData.getInstance().getRoom(ROOM);
        List<Integer> expected = ids(ChatServer.messages(ROOM));
        await("histories", () -> ids(room.getHistory()).equals(expected));

        chat.messagetxt.setText("Arriving in 5 minutes");
        chat.btnSendClicked(null);
        await("echo", () -> "Arriving in 5 minutes".equals(last(room.getHistory()).getMessage()));
        assertEquals("u1001", last(ChatServer.messages(ROOM)).sender);
        assertFalse(last(room.getHistory()).isIncoming());

        ChatServer.StoredMessage incoming = ChatServer.sendAs("u2001", ROOM, "Thanks");
        await("incoming", () -> last(room.getHistory()).getId() == incoming.id);
        assertTrue(last(room.getHistory()).isIncoming());
        SocketSendData.read(last(room.getHistory()), room);
        await("read", () -> incoming.receiverRead == 1);

        // A chosen file is uploaded and its link is sent as a message.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "waybill.txt");
        Files.write(file.toPath(), "waybill 5001".getBytes(StandardCharsets.UTF_8));
        chat.onActivityResult(ConversationActivity.CHOOSE_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await("file message", () -> "waybill.txt".equals(last(room.getHistory()).getFileNameMessage()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), NetworkClient.getNetworkHelper()
                .downloadFileWithDynamicUrlSync(last(room.getHistory()).getFileUrlMessage()).execute().body().bytes());

        // A template typed in the setting dialog is saved and comes back with the next login.
        chat.openSettingDialog(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editTemplateMessage);
        input.setText("Gate 3 please");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await("saved", () -> ChatServer.templates("u1001").contains("Gate 3 please"));
        assertTrue(NetworkClient.getNetworkHelper().login("driver01", "123456", 1).execute().body()
                .getSetting().getTemplateMessages().contains("Gate 3 please"));
    }
}
