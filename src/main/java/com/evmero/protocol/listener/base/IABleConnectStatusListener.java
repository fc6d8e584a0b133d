package com.evmero.protocol.listener.base;

/**
 * Connection status of one device. Status 16 means connected and 32 means disconnected.
 */
public interface IABleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
