/*
 * Holds opening-hours rows for several departments, parsed from {"d":
 * {"MobilAfdelingerOpeningHours": [...]}} in array order. getAfdelingsOpeningHourItemList filters
 * those rows by department number into a new view built with the empty constructor. This class is
 * Serializable, and so is each row type it holds.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilAfdelingerOpeningHoursView implements Serializable {

	private static final long serialVersionUID = -5593626102126151038L;

	private ArrayList<MobilAfdelingOpeningHoursView> MobilAfdelingerOpeningHours = new ArrayList<MobilAfdelingOpeningHoursView>();

	/**
	 * Initialize without reading any data from json.
	 */
	public MobilAfdelingerOpeningHoursView() {
	}

	public MobilAfdelingerOpeningHoursView(JSONObject result) throws JSONException {

		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		JSONArray dealerOpeningHourArray = LMJsonUtils.getJSONArray(obj, "MobilAfdelingerOpeningHours");

		for (int i = 0; i < dealerOpeningHourArray.length(); i++) {
			JSONObject dealerOpeningHourObject = dealerOpeningHourArray.getJSONObject(i);
			this.MobilAfdelingerOpeningHours.add(new MobilAfdelingOpeningHoursView(dealerOpeningHourObject));
		}
	}

	public ArrayList<MobilAfdelingOpeningHoursView> getMobilAfdelingerOpeningHours() {
		return this.MobilAfdelingerOpeningHours;
	}

	/**
	 * Returns a view holding only the opening hours of the given department number.
	 */
	public MobilAfdelingerOpeningHoursView getAfdelingsOpeningHourItemList(String Afdnr) {

		// The result is a new view that holds the same row objects as this one, not copies of
		// them.
		MobilAfdelingerOpeningHoursView result = new MobilAfdelingerOpeningHoursView();

		for (int i = 0; i < this.MobilAfdelingerOpeningHours.size(); i++) {
			// Matching uses String.equals on the row's number, so it is exact and case-sensitive.
			// When no row matches, the method returns an empty view, not null.
			if (this.MobilAfdelingerOpeningHours.get(i).getAfdnr().equals(Afdnr)) {
				result.MobilAfdelingerOpeningHours.add(this.MobilAfdelingerOpeningHours.get(i));
			}
		}

		return result;
	}
}
