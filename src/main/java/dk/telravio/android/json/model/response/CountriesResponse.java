/*
 * Turns a JSON reply of the form {"d": {"Landekode": [...]}} into an array of country code
 * strings, one per element and in the same order. It throws JSONException when the reply is null
 * or when "d" or "Landekode" comes back null.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesResponse {

	/**
	 * Countrycodes
	 */
	private final String[] countrycodes;

	/**
	 * @return the array of countrycodes
	 */
	public String[] getCountrycodes() {
		return countrycodes;
	}

	public CountriesResponse(final JSONObject result) throws JSONException {

		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		if (obj == null) {
			throw new JSONException("d not found");
		}

		JSONArray countryCodeArray = LMJsonUtils.getJSONArray(obj, "Landekode");
		if (countryCodeArray == null) {
			throw new JSONException("Landekode not found");
		}

		// The array is sized once from the JSON length, so an empty "Landekode" gives a
		// zero-length array, never null.
		countrycodes = new String[countryCodeArray.length()];

		for (int i = 0; i < countryCodeArray.length(); i++) {
			countrycodes[i] = (String) countryCodeArray.get(i);
		}

	}

}
