/*
 * Collects MobilForbrugItem objects from a "Forbrug" array, one per element and in array order.
 * Callers can replace the whole list through setForbrug.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilArbejdsseddelForbrugListView {

	private ArrayList<MobilForbrugItem> Forbrug = new ArrayList<MobilForbrugItem>();

	public MobilArbejdsseddelForbrugListView() {

	}

	public MobilArbejdsseddelForbrugListView(JSONObject result) throws JSONException {

		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		// Accepts the array either wrapped in "d" or placed directly on the reply. When "d" yields
		// null, "Forbrug" is looked up on the reply itself.
		if (obj == null) {
			obj = result;
		}

		JSONArray dealerJsonArray = LMJsonUtils.getJSONArray(obj, "Forbrug");

		for (int i = 0; i < dealerJsonArray.length(); i++) {
			JSONObject arrayObject = (JSONObject) dealerJsonArray.get(i);
			MobilForbrugItem currentItem = new MobilForbrugItem(arrayObject);
			this.Forbrug.add(currentItem);
		}
	}

	/**
	 * @return the Forbrug
	 */
	public ArrayList<MobilForbrugItem> getForbrug() {
		return Forbrug;
	}

	/**
	 * @param forbrug
	 *            the forbrug to set
	 */
	public void setForbrug(ArrayList<MobilForbrugItem> forbrug) {
		// Stores the caller's list itself, so later changes to that list show through getForbrug.
		this.Forbrug = forbrug;
	}
}
