/*
 * Callbacks that SocketServerHandler calls after unwrapping a socket payload or seeing the
 * connection change.
 */
package com.belmevex.workhour.data.network.socket;

import org.json.JSONObject;

public interface INetworkSocketHelper {
    void onMessage(JSONObject data);

    void onConnected();

    void onDisconnected();

    void onOnline(JSONObject data);

    void onOffline(JSONObject data);
}
