/*
 * Formats doubles with DecimalFormat. Currency always shows two decimals with Danish separators,
 * e.g. 1234.5 gives "1.234,50". Item counts use pattern ###,###.##, so trailing zeros are dropped.
 */
package dk.telravio.android.fwk;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LMFormatUtil {
	public static String formatCurrency(double theValue){

		DecimalFormat currencyFormat  = new DecimalFormat("###,###.00", new DecimalFormatSymbols(new Locale("da", "DK")));


		return currencyFormat.format(theValue);
	}
	public static String formatNumberOfItems(double theValue){

		DecimalFormat numberFormat  = new DecimalFormat("###,###.##", new DecimalFormatSymbols(new Locale("da_DK")));


		return numberFormat.format(theValue);
	}
}
