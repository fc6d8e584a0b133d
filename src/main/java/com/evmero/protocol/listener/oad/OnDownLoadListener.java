/*
 * Download callback with a float progress report and a finish call; unlike the data listeners it
 * does not extend IListener.
 */
package com.evmero.protocol.listener.oad;

public interface OnDownLoadListener {
    void onFinish();

    void onProgress(float progress);
}
