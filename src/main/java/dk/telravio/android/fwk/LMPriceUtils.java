/*
 * Chooses and formats the price to show, based on the user configuration held in ApplicationState.
 * The purchase price wins when getVisIndkoebsPris is true, otherwise the list price when
 * getVisListePris is true, otherwise 0. formatPrice renders 0 as a no-price text, and
 * getPriceLabel names the price kind in use.
 */
package dk.telravio.android.fwk;

import android.content.Context;

import dk.telravio.android.R;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.math.BigDecimal;

public class LMPriceUtils {
	public static double getPrice(ProductEntry productEntry) {
		// A null config also gives 0, which formatPrice then shows as the no-price text.
		UserConfigResponse userConfigResponse = ApplicationState.getInstance().getUserConfig();
		if (userConfigResponse != null && userConfigResponse.getVisIndkoebsPris())
			return productEntry.getPurchasePrice();
		else if (userConfigResponse != null && userConfigResponse.getVisListePris())
			return productEntry.getListPrice();
		else
			return (double) 0;
	}

    /**
     * Same choice as the ProductEntry overload, for callers holding the two prices directly.
     */
    public static double getPrice(double listPrice, double purchasePrice) {
        UserConfigResponse userConfigResponse = ApplicationState.getInstance().getUserConfig();
        if (userConfigResponse != null && userConfigResponse.getVisIndkoebsPris())
            return purchasePrice;
        else if (userConfigResponse != null && userConfigResponse.getVisListePris())
            return listPrice;
        else
            return (double) 0;
    }

    /**
     * Falls back to the list-price label whenever the purchase-price flag is off, even when
     * getPrice would return 0.
     */
    public static String getPriceLabel(Context context) {
		UserConfigResponse userConfigResponse = ApplicationState.getInstance().getUserConfig();
		if (userConfigResponse != null && userConfigResponse.getVisIndkoebsPris())
			return context.getString(R.string.purchaseprice);
		else
			return context.getString(R.string.listprice);
	}
	
	public static String formatPrice(Context context, double price) {
		// An exact 0, including the 0 from getPrice when neither flag is set, becomes the currency
		// abbreviation followed by the no-price text.
		if (price == 0)
			return context.getString(R.string.currency_abbrev_kr) + " " + context.getString(R.string.noprice);
		else 
			return context.getString(R.string.currency_abbrev_kr) + " " + LMFormatUtil.formatCurrency(price);
	}

    /**
     * new BigDecimal(value) keeps the exact binary value, so 2.675 rounded to 2 places with
     * ROUND_HALF_UP gives 2.67, not 2.68.
     */
    public static double round(double value, int places, int roundingMode) {
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal bigDecimalRounded = bigDecimal.setScale(places, roundingMode);
        return bigDecimalRounded.doubleValue();
    }
}
