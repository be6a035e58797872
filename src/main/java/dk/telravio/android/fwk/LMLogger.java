package dk.telravio.android.fwk;

import android.util.Log;

/**
 * Writes to the Android log. A null message is logged as "null", since Log rejects null.
 */
public class LMLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
