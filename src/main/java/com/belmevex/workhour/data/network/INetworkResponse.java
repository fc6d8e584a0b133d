/*
 * Callback carrying a typed result and a message string.
 */
package com.belmevex.workhour.data.network;

public interface INetworkResponse<T> {
    void data(T data, String message);
}
