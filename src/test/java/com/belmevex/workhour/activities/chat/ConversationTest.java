/*
 * Tests of the room list and the conversation screen against the stub chat server: history on
 * opening, finishing on an unknown room, sending text, read marking, loading older history by
 * pulling down, keeping other rooms' messages out, and the online mark. Messages are seeded with
 * ChatServer.sendAs, before or after login. The other party's presence comes from
 * otherPartyOnline, a second socket that each test disconnects in a finally block. Expected row
 * counts are worked out from the server's stored messages and pages of 20 rows, since the server
 * keeps messages from earlier tests.
 */
package com.belmevex.workhour.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.activities.chat.room.RoomActivity;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ChatServer;

public class ConversationTest extends ChatFlow {

    @Test
    public void roomListOpensConversationWithItsHistory() {
        ChatServer.sendAs("u2001", ROOM, "Are you near the depot?");
        loginFromPage();
        // The room row's unread count must equal ROOM's messages from u2001 that the server still
        // has at receiverRead 0.
        int unread = 0;
        for (ChatServer.StoredMessage m : ChatServer.messages(ROOM)) {
            if (m.sender.equals("u2001") && m.receiverRead == 0) unread++;
        }
        RoomActivity rooms = openRoomList();
        RecyclerView list = rooms.findViewById(R.id.roomRecyclerView);
        pump();
        View roomRow = list.findViewHolderForAdapterPosition(ChatData.getInstance().getRoomIndex(ROOM)).itemView;
        assertEquals("Dispatch Center", ((TextView) roomRow.findViewById(R.id.room_name)).getText().toString());
        assertEquals(String.valueOf(unread), ((TextView) roomRow.findViewById(R.id.room_unread_count)).getText().toString());

        ConversationActivity chat = openConversation(rooms);
        assertEquals("Dispatch Center", ((TextView) chat.findViewById(R.id.header)).getText().toString());
        List<ChatServer.StoredMessage> stored = ChatServer.messages(ROOM);
        // Opening shows only the newest 20 stored messages: 15 stored gives 15 rows, 25 stored
        // gives 20.
        assertEquals(Math.min(20, stored.size()), count(chat));
        TextView last = row(chat, lastPosition(chat)).findViewById(R.id.message_body);
        assertEquals(stored.get(stored.size() - 1).message, last.getText().toString());
    }

    @Test
    public void roomMissingFromTheChatDataClosesTheConversation() {
        loginFromPage();
        // A room name that ChatData does not hold; the activity must finish already during setup.
        Intent intent = new Intent(main, ConversationActivity.class).putExtra("PASS_CURRENT_ROOM", "room_u1001_u9999");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sentTextShowsWhenTheServerEchoesIt() {
        ConversationActivity chat = loginAndOpenConversation();
        EditText input = chat.findViewById(R.id.inputMsg);
        int before = count(chat);
        input.setText("Leaving stop 2");
        chat.findViewById(R.id.btn_send).performClick();

        View row = waitForLastText(chat, before, "Leaving stop 2");
        // Own messages have no avatar in their row, unlike incoming ones (see the next test).
        assertNull(row.findViewById(R.id.avatar));
        assertEquals("", input.getText().toString());
        ChatServer.StoredMessage stored = lastStored(ROOM);
        assertEquals("u1001", stored.sender);
        assertEquals("Leaving stop 2", stored.message);
    }

    @Test
    public void rowsOnScreenAfterOpeningAndANewIncomingMessageAreMarkedRead() {
        // Twenty-one messages make the history longer than the first page of 20.
        for (int i = 1; i <= 21; i++) {
            ChatServer.sendAs("u2001", ROOM, "Update " + i);
        }
        ConversationActivity chat = loginAndOpenConversation();
        ChatServer.StoredMessage newest = lastStored(ROOM);
        // Opening marks the rows on screen as read; the server records this by setting
        // receiverRead to 1, here on the newest message.
        waitUntil(() -> newest.receiverRead == 1);

        int before = count(chat);
        ChatServer.StoredMessage incoming = ChatServer.sendAs("u2001", ROOM, "Stop 4 is closed");
        View row = waitForLastText(chat, before, "Stop 4 is closed");
        assertNotNull(row.findViewById(R.id.avatar));
        // A message that arrives while the conversation is open is marked read too.
        waitUntil(() -> incoming.receiverRead == 1);
    }

    @Test
    public void pullDownLoadsOlderHistory() throws Exception {
        for (int i = 1; i <= 21; i++) {
            ChatServer.sendAs("u2001", ROOM, "Update " + i);
        }
        ConversationActivity chat = loginAndOpenConversation();
        assertEquals(20, count(chat));

        RecyclerView list = rows(chat);
        // Scrolled to the top first, because SwipeRefreshLayout starts a refresh only when its
        // child cannot scroll further up.
        list.scrollToPosition(0);
        pump();
        pullDown(chat.findViewById(R.id.swipeContainer));

        List<ChatServer.StoredMessage> stored = ChatServer.messages(ROOM);
        // One pull adds a page of up to 20 older rows: 21 stored gives 21 rows, 50 stored gives
        // 40. Row 0 must then be the oldest loaded message, at index stored.size() - expected,
        // index 0 when 21 are stored.
        int expected = Math.min(40, stored.size());
        waitUntil(() -> count(chat) == expected);
        assertEquals(stored.get(stored.size() - expected).id, rows(chat).getAdapter().getItemId(0));
    }

    @Test
    public void messageForAnotherRoomStaysOutOfTheOpenConversation() throws Exception {
        ConversationActivity chat = loginAndOpenConversation();
        int before = count(chat);
        Socket other = otherPartyOnline();
        try {
            // The other party posts to a room named ROOM + "_b"; the wait makes sure the server
            // has handled it before the message for ROOM is sent.
            other.emit("messagedetection", "u2001", "u1001", ROOM + "_b", "For the other room");
            waitUntil(() -> !ChatServer.messages(ROOM + "_b").isEmpty());
        } finally {
            other.disconnect();
        }
        ChatServer.sendAs("u2001", ROOM, "For this room");
        waitForLastText(chat, before, "For this room");
        // Exactly one new row proves the "_b" message was not added to this conversation.
        assertEquals(before + 1, count(chat));
    }

    @Test
    public void roomListMarksTheOtherPartyOnlineAndOffline() throws Exception {
        loginFromPage();
        RoomActivity rooms = openRoomList();
        RecyclerView list = rooms.findViewById(R.id.roomRecyclerView);
        int index = ChatData.getInstance().getRoomIndex(ROOM);
        pump();
        // Before the other party connects, the row's online mark is invisible.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.room_online).getVisibility());

        Socket other = otherPartyOnline();
        try {
            // The mark turns visible while the other socket is connected and back to invisible
            // after it disconnects.
            waitUntil(() -> list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.room_online).getVisibility() == View.VISIBLE);
        } finally {
            other.disconnect();
        }
        waitUntil(() -> list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.room_online).getVisibility() == View.INVISIBLE);
    }

    /** A finger dragging the list down from its top. */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // All events share one down time. The finger goes down at y=20, then moves 40 px every 16
        // ms over 11 steps from y=60 to y=460, a 440 px drag, and lifts at y=460.
        long down = SystemClock.uptimeMillis();
        long t = down;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 460; y += 40) {
            t += 16;
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, t + 16, MotionEvent.ACTION_UP, 100, 460, 0));
        // A drag this long must leave the layout refreshing once the finger lifts.
        assertTrue(swipe.isRefreshing());
        // The listener is called when the spinner's view animation ends, which needs real drawing.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection opens it to call onRefresh directly.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
