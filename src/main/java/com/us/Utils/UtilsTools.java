package com.us.Utils;

public class UtilsTools {

	/**
	 * Each byte as two upper-case hex digits.
	 */
	public static String[] byteTo16String(byte[] data) {
		String[] values = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			values[i] = String.format("%02X", data[i] & 0xff);
		}
		return values;
	}

}
