package dk.telravio.android.fwk;

import android.util.Base64;

public class LMBase64 {

	/**
	 * Standard Base64 (RFC 4648 alphabet, with padding) on one line, as the upload requests carry it.
	 */
	public static String encodeBytes(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}
}
