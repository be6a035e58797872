package dk.telravio.android.fwk;

import android.os.Environment;

public class LMHardwareUtils {
	/* Checks if external storage is available for read and write */
	public static boolean externalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Media mounted read-only counts as not writable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
}
