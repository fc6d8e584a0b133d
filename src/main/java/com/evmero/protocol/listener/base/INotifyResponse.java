package com.evmero.protocol.listener.base;

/**
 * Result of enabling the device's notifications. State 0 means enabled.
 */
public interface INotifyResponse {
    void notifyState(int state);
}
