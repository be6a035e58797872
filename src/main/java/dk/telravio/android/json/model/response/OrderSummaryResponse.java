/*
 * Holds the totals of an order as final fields read once from a JSON object. These are amounts
 * before and after VAT, two discounts, a delivery surcharge, a delivery price and the VAT amount.
 * It also holds an order type, a list of warning strings and one OrderLineStatusResponse per order
 * line. The JSON keys differ from the field names, so only the constructor shows which key feeds
 * which field. Both lists keep the order of their JSON arrays.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryResponse {
    private final double totalExVat;
    private final double b_Rabat;
    private final double e_Rabat;
    private final double deliverySurcharge;
    private final double deliveryCharge;
    private final double vat;
    private final double totalIncVat;
    private final String orderType;
    /**
     * Both lists are created at declaration and filled only by the constructor. The getters return
     * these same lists, not copies, so callers can change their contents.
     */
    private final ArrayList<String> warnings = new ArrayList<String>();
    private final ArrayList<OrderLineStatusResponse> orderLinesStatus = new ArrayList<OrderLineStatusResponse>();

    public OrderSummaryResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSONObject is null");
        }

        // No relation between the amounts is computed or checked here; totalIncVat, for example,
        // is read as sent rather than derived from totalExVat plus vat.
        totalExVat = LMJsonUtils.getJSONDouble(json, "TotalExMoms");
        b_Rabat = LMJsonUtils.getJSONDouble(json, "B_rabat");
        e_Rabat = LMJsonUtils.getJSONDouble(json, "E_rabat");
        deliverySurcharge = LMJsonUtils.getJSONDouble(json, "LeveranceTillaeg");
        deliveryCharge = LMJsonUtils.getJSONDouble(json, "LeveringsPris");
        vat = LMJsonUtils.getJSONDouble(json, "Moms");
        totalIncVat = LMJsonUtils.getJSONDouble(json, "TotalIncMoms");
        orderType = LMJsonUtils.getJSONString(json, "OrdreType");
        
        JSONArray warningsJsonArray = LMJsonUtils.getJSONArray(json, "Warnings");
        for (int i = 0; i < warningsJsonArray.length(); i++) {
            warnings.add(warningsJsonArray.getString(i));     
        }

        JSONArray orderLinesStatusArray = LMJsonUtils.getJSONArray(json, "LineStatus");
        for (int i = 0; i < orderLinesStatusArray.length(); i++) {
        	// getJSONObject throws JSONException when an element is not an object. Each line
        	// object is then parsed by OrderLineStatusResponse, whose exceptions also abort this
        	// summary.
        	JSONObject lineJsonObject = orderLinesStatusArray.getJSONObject(i);
        	orderLinesStatus.add(new OrderLineStatusResponse(lineJsonObject));
        }
    }

    public double getTotalExVat() {
        return totalExVat;
    }

    public double getB_Rabat() {
        return b_Rabat;
    }

    public double getE_Rabat() {
        return e_Rabat;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public double getVat() {
        return vat;
    }

    public double getTotalIncVat() {
        return totalIncVat;
    }

    public String getOrderType() {
        return orderType;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public ArrayList<OrderLineStatusResponse> getOrderLinesStatus() {
        return orderLinesStatus;
    }

	public double getDeliverySurcharge() {
		return deliverySurcharge;
	}
}
