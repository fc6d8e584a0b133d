/*
 * Callback for Bluetooth being switched on or off, given as one boolean.
 */
package com.evmero.protocol.listener.base;

public interface IABluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
