package com.evmero.protocol.util;

import java.util.Locale;

/**
 * Byte helpers for the device frames.
 */
public class VpBleByteUtil {

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(short v) {
        return (byte) ((v >> 8) & 0xFF);
    }

    /**
     * Big-endian: index 3 holds the lowest byte.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)};
    }

    /**
     * Each byte as an unsigned value, 0 to 255.
     */
    public static int[] byte2HexToIntArr(byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] & 0xFF;
        }
        return values;
    }

    /**
     * Each byte as two upper-case hex digits, so neighbours can be joined and parsed with radix 16.
     */
    public static String[] byte2HexToStrArr(byte[] data) {
        String[] values = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = String.format(Locale.US, "%02X", data[i] & 0xFF);
        }
        return values;
    }
}
