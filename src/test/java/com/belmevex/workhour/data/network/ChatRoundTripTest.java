package com.belmevex.workhour.data.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.belmevex.workhour.data.network.chatnetwork.NetworkInterface;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.request.UpdateDeviceIdRequest;
import com.belmevex.workhour.data.network.model.response.ChatLoginResqponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.ChatServer;
import stubserver.StubServers;

/**
 * The chat REST calls (NetworkClient/NetworkInterface) against the stand-in chat server. The socket events are
 * driven through the chat screens' own tests (activities/chat).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoundTripTest {
    static {
        StubServers.startAll();
    }

    private static final String ROOM = "room_u1001_u2001";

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
}
