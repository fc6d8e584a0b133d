package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Result of a connection attempt. Code 0 means connected.
 */
public interface IConnectResponse {
    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
