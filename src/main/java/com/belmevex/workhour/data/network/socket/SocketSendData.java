/*
 * Static helpers that emit chat commands on the shared socket from NetworkSocketUtils. The join,
 * message and room creation helpers drop the request silently when not connected; read instead
 * checks the message itself.
 */
package com.belmevex.workhour.data.network.socket;

import android.util.Log;

import com.belmevex.workhour.data.network.model.chat.Message;
import com.belmevex.workhour.data.network.model.chat.Room;

import org.json.JSONObject;

public class SocketSendData {
    private static String TAG = "Chat SocketSendData";

    public static void joinRoom(String userId) {
        if (NetworkSocketUtils.getInstance().isConnected()) {
            NetworkSocketUtils.getInstance().getSocket().emit(CMDSocketClient.CMD_SEND_JOIN, userId);
            Log.d(TAG, "joinRoom: with userid " + userId);
        }
    }

    public static void sendMessage(String sender, String receiver, String currentRoom, String message) {
        if (NetworkSocketUtils.getInstance().isConnected()) {
            Log.d(TAG, "sendMessage: Socket sendMessage " + message);
            // Sends four separate arguments in this order rather than one object, unlike
            // createRoom.
            NetworkSocketUtils.getInstance().getSocket().emit(CMDSocketClient.CMD_SEND_MESSAGE, sender, receiver, currentRoom, message);
        }
    }

    public static void createRoom(String sender,String receive, String currentRoom){
        if (NetworkSocketUtils.getInstance().isConnected()) {
            try {
                JSONObject data = new JSONObject();
                data.put("sender",sender);
                data.put("receive",receive);
                data.put("currentRoom",currentRoom);
                NetworkSocketUtils.getInstance().getSocket().emit(CMDSocketClient.CMD_CREATE_ROOM, data);
            } catch (Exception e) {
                Log.e(TAG, "createRoom: Exception" + e.getMessage() );
            }
        }
    }

    /**
     * Marks an incoming message read on the server by sending a JSON string with id and room_name.
     * It then sets receiverRead to 1, so a second call for the same message sends nothing.
     */
    public static void read(Message message, Room room){
        if (message == null) return;
        // 1 marks a message the receiver has already read
        if (!message.isIncoming() || message.getReceiverRead() == 1) return;

        JSONObject json = new JSONObject();
        try {
            json.put("id", message.getId());
            json.put("room_name", room.getRoomName());
            NetworkSocketUtils.getInstance().getSocket().emit("messageRead", json.toString());
            // Set only after emit returns, so a failed emit, or a null room, is only logged and
            // leaves the message unread locally.
            message.setReceiverRead(1);
        } catch (Exception ex) {
            Log.e(TAG, "read: Exception" + ex.getMessage() );
        }
    }
}
