/*
 * A Runnable whose run method does nothing, so executing it has no effect.
 */
package com.belmevex.workhour.data.network.model.request;

public class Request implements Runnable {
    @Override
    public void run() {}
}
