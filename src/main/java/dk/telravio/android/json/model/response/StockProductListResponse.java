/*
 * Same as the stock detail reply, but built on ProductListResponse: it adds location, stock amount
 * and last-used value read from the same JSON object. The parent constructor runs before the null
 * check.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StockProductListResponse extends ProductListResponse {


    private final String location;
    private final double amount;
    private final String lastUsed;


    public StockProductListResponse(JSONObject jProduct) throws JSONException {
        // super must be the first statement, so ProductListResponse sees jProduct before it is
        // checked for null.
        super(jProduct);
        if (jProduct != null) {

            location = LMJsonUtils.getJSONString(jProduct, "Lokation");
            // Read from "Beholdning", the same key StockProductEntry uses for stock on hand.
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
