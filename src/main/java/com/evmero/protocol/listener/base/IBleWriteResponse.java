package com.evmero.protocol.listener.base;

/**
 * Result of one write to the device. 0 means the write succeeded.
 */
public interface IBleWriteResponse {
    void onResponse(int code);
}
