package dk.telravio.android.fwk;

import android.util.Patterns;

public class LMValidatorUtils {

	/**
	 * True for one e-mail address, surrounding spaces ignored. Null or empty gives false.
	 */
	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
