/*
 * Receives raw socket outcomes from NetworkSocketUtils: event payloads, failures and connection
 * changes.
 */
package com.belmevex.workhour.data.network.socket;

import org.json.JSONObject;

public interface ISocketListener {
    void onSuccess(JSONObject data);

    void onFail(String error);

    void onConnected();

    void onDisconnected();
}
