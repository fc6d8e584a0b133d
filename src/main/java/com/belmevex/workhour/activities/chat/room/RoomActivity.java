package com.belmevex.workhour.activities.chat.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.belmevex.workhour.data.network.socket.NetworkSocketUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Lists the chat rooms from the chat login. A tap opens the room's conversation. While shown, it
 * receives the socket's messages and online changes.
 */
public class RoomActivity extends BaseActivity<IRoomPresenter> implements IRoomView {

    public static final String TAG = "Chat RoomActivity";
    public RecyclerView mRecylerView;
    public RoomAdapter roomListAdapter;
    private ChatData chatData = ChatData.getInstance();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);

        mRecylerView = (RecyclerView) findViewById(R.id.roomRecyclerView);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is taken again on every resume, so unread counts changed in a conversation show
        // when coming back. The socket is bound here because the conversation bound it to itself.
        roomListAdapter = new RoomAdapter(chatData.getRoomList(), this);
        mRecylerView.setAdapter(roomListAdapter);
        NetworkSocketUtils.getInstance().setupSocket(this);
    }

    @Override
    protected IRoomPresenter getPresenterImpl() {
        return new RoomPresenterImpl(this);
    }

    public void openRoom(Room room) {
        presenter.readRoom(room);
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("PASS_CURRENT_ROOM", room.getRoomName());
        startActivity(intent);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Called from the socket thread. Same rules as MainActivity.onMessage: messages for unknown
     * rooms are dropped, only incoming ones raise the room's unread count, and every accepted
     * message is appended to the room history. The row is then redrawn on the UI thread.
     */
    public void onMessage(String messageJson) {
        Log.e(TAG, "onMessage: " + messageJson);

        List<Room> roomList = chatData.getRoomList();
        if (roomList == null || roomList.size() == 0) return;

        Message messageObj = gson.fromJson(messageJson, Message.class);

        if (messageObj != null && messageObj.isValid()) {
            messageObj.setIncoming(chatData.getUser());
            Room room = chatData.getRoom(messageObj.getRoomName());
            if (room != null) {
                if (messageObj.isIncoming()) {
                    chatData.setRoomUnreadMessages(room.getRoomName(), room.getUnreadMessages() + 1);
                }

                List<Message> history = room.getHistory();
                history.add(messageObj);
                chatData.setRoomHistory(room.getRoomName(), history);

                notifyRoomChanged(room.getRoomName());
            }
        }
    }

    /**
     * Called from the socket thread after ChatData has changed the room's active flag.
     */
    public void setRoomActive(String roomName) {
        notifyRoomChanged(roomName);
    }

    private void notifyRoomChanged(String roomName) {
        runOnUiThread(() -> {
            int index = chatData.getRoomIndex(roomName);
            if (roomListAdapter != null && index >= 0) {
                roomListAdapter.notifyItemChanged(index);
            }
        });
    }
}
