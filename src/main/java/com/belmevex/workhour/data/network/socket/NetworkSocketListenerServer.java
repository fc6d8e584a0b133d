/*
 * Routes unwrapped socket payloads to the activity it was built with, picking a method by the
 * activity's concrete type. Chat messages go to a conversation, room or main screen. Online and
 * offline notices update ChatData and may refresh a room screen. A connection made while on the
 * main screen triggers a room join.
 */
package com.belmevex.workhour.data.network.socket;

import android.app.Activity;
import android.util.Log;

import com.belmevex.workhour.activities.chat.ChatData;
import com.belmevex.workhour.activities.chat.conversation.ConversationActivity;
import com.belmevex.workhour.activities.chat.room.RoomActivity;
import com.belmevex.workhour.activities.main.MainActivity;
import com.belmevex.workhour.data.network.model.chat.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSocketListenerServer implements INetworkSocketHelper {
    private Activity activity;
    private String TAG = "Chat NetworkSocketListenerServer";

    public NetworkSocketListenerServer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(JSONObject data) {
        if (data == null) return;

        Log.e(TAG, "onMessage: " + activity.getClass().getName());
        if (activity instanceof ConversationActivity) {
            ConversationActivity conversationActivity = (ConversationActivity) activity;
            Log.d(TAG, "onMessage: Socket onMessage: " + data.toString());
            try {
                // isNull is true both when "histories" is absent and when it holds JSON null, so
                // either case treats the whole payload as one new message.
                if (data.isNull("histories")) {
                    conversationActivity.addNewMessage(data.toString());
                } else {
                    JSONArray arrHistory = data.getJSONArray("histories");
                    // An empty history array is ignored rather than passed on.
                    if (arrHistory != null && arrHistory.length() > 0) {
                        conversationActivity.addHistoryMessage(arrHistory.toString(), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (activity instanceof RoomActivity) {
            RoomActivity roomActivity = (RoomActivity) activity;
            if (data.isNull("histories")) {
                roomActivity.onMessage(data.toString());
            }
        } else if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (data.isNull("histories")) {
                mainActivity.onMessage(data.toString());
            }
        }
    }

    @Override
    public void onConnected() {
        // Only the main screen joins a room on connect; other screens do nothing here.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.joinRoom();
        }
    }

    /**
     * Shared by onOnline and onOffline, with status true for online. A missing Room_Name or
     * User_ID throws JSONException, which is caught and printed, so nothing changes.
     */
    public void onActiveStatusChanged(JSONObject data, boolean status) {
        ChatData chatData = ChatData.getInstance();
        User user = chatData.getUser();
        try {
            String roomName = data.getString("Room_Name");
            String userId = data.getString("User_ID");
            // Skips notices about the logged-in user's own status.
            if (userId.equals(user.getUserId())) return;

            // The room screen is refreshed only when ChatData.setRoomActive returns true.
            if (chatData.setRoomActive(roomName, status)) {
                if (activity instanceof RoomActivity) {
                    ((RoomActivity) activity).setRoomActive(roomName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOnline(JSONObject data) {
        onActiveStatusChanged(data, true);
    }

    @Override
    public void onOffline(JSONObject data) {
        onActiveStatusChanged(data, false);
    }

    @Override
    public void onDisconnected() {

    }
}
