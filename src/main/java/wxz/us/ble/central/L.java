/*
 * Sends each info message straight to the Android log under the caller's tag.
 */
package wxz.us.ble.central;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

}
