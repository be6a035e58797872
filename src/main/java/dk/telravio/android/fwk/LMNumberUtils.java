/*
 * Rounds a double to a whole int with a BigDecimal rounding mode; for example, 2.5 gives 3 with
 * ROUND_HALF_UP and 2 with ROUND_HALF_EVEN.
 */
package dk.telravio.android.fwk;

import java.math.BigDecimal;

public class LMNumberUtils {
	public static int round(double value, int roundingMode) {
		BigDecimal bigDecimal = new BigDecimal(value);
		BigDecimal bigDecimalRounded = bigDecimal.setScale(0, roundingMode);
		return bigDecimalRounded.intValue();
	}
}
