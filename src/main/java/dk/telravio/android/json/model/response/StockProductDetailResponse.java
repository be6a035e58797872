/*
 * Extends the product detail reply with stock data (location, amount on hand and last-used value)
 * read from the same JSON object the parent parses. The parent constructor runs first on jProduct,
 * and only then is the object checked for null.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StockProductDetailResponse extends ProductDetailsResponse {


	private static final long serialVersionUID = 8291858029594219305L;
	private final String location;
    private final double amount;
    private final String lastUsed;


    public StockProductDetailResponse(JSONObject jProduct) throws JSONException {
        // Java requires super to run first, so the parent sees jProduct before the null check
        // below.
        super(jProduct);
        if (jProduct != null) {

            location = LMJsonUtils.getJSONString(jProduct, "Lokation");
            // The stock amount is a double, so it can hold fractional quantities.
            amount = LMJsonUtils.getJSONDouble(jProduct, "Beholdning");
            lastUsed = LMJsonUtils.getJSONString(jProduct, "Senestforbrugt");

        }
        else {
            throw new JSONException("JSONObject is null");
        }
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public double getAmount() {
        return amount;
    }

    public String getLocation() {
        return location;
    }
}
