package com.evmero.protocol.util;

import android.util.Log;

/**
 * Log wrapper for the protocol code. Nothing is logged until setDebug(true).
 */
public class VPLogger {
    private static final String TAG = "VPLogger";
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }
}
