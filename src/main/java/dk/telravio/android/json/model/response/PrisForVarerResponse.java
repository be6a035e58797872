/*
 * Parses a price response whose content must sit under a "d" key into a list of MobilVarePris
 * records. It creates one record per element of the "MobilVarePrisListeView" array, in array
 * order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrisForVarerResponse {

	private final ArrayList<MobilVarePris> priceList;

	public PrisForVarerResponse(JSONObject jsonObject) throws JSONException {
		// The "d" lookup is the first step, and a missing wrapper ends construction with
		// JSONException before the list is created.
		JSONObject dObject = LMJsonUtils.getJSONObject(jsonObject, "d");
		if (dObject == null) {
			throw new JSONException("d not found");
		}

		priceList = new ArrayList<MobilVarePris>();
		JSONArray items = LMJsonUtils.getJSONArray(dObject, "MobilVarePrisListeView");

		JSONObject j = null;
		for (int i = 0; i < items.length(); i++) {
			j = (JSONObject) items.get(i);
			// Each element must be a JSON object. Any exception from MobilVarePris propagates, so
			// one bad item aborts the whole response.
			priceList.add(new MobilVarePris(j));
		}
	}

	public ArrayList<MobilVarePris> getProductPriceList() {
		return priceList;
	}

}
