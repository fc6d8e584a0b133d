/*
 * Unwraps each socket event payload and hands its inner object to an INetworkSocketHelper chosen
 * by type, passing connection changes straight through. setHelper must be called before any event,
 * as onSuccess and the connection callbacks call the helper directly.
 */
package com.belmevex.workhour.data.network.socket;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketServerHandler implements ISocketListener {

    private INetworkSocketHelper helper;
    private String TAG = "Chat SocketServerHandler";

    @Override
    public void onSuccess(JSONObject data) {
        Log.e(TAG, "onSuccess: Receive msg: " + data);
        try {
            // Expects {"type": ..., "data": {...}}; a type other than message, online or offline
            // is ignored.
            String type = data.getString("type");
            JSONObject object = data.getJSONObject("data");
            switch (type) {
                case CMDSocketClient.CMD_MESSAGE:
                    helper.onMessage(object);
                    break;
                case CMDSocketClient.ONLINE:
                    helper.onOnline(object);
                    break;
                case CMDSocketClient.OFFLINE:
                    helper.onOffline(object);
                    break;
            }
        } catch (JSONException e) {
            // Reached when type or data is missing or data is not an object; nothing is
            // dispatched.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String error) {
        Log.d(TAG, "onFail: Socket error: " + error);
    }

    @Override
    public void onConnected() {
        helper.onConnected();
    }

    @Override
    public void onDisconnected() {
        helper.onDisconnected();
    }

    public void setHelper(INetworkSocketHelper helper) {
        this.helper = helper;
    }
}
