package com.evmero.protocol.listener.base;

/**
 * Marker for every data listener. The command handlers keep one as IListener and cast it to the
 * listener type they call.
 */
public interface IListener {
}
