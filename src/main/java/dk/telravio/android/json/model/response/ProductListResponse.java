/*
 * Parses a product search reply. It requires a "d" object, then reads the total and filtered hit
 * counts, the supplier names, the product groups as key/display pairs, and one ProductEntry per
 * list item. Each of the three arrays is optional, and a null lookup leaves its list empty.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse {
	private int totalHits;
	private int filteredHits;
	private final ArrayList<String> suppliers;
	private final ArrayList<KeyValuePair> productGroups;
	private final ArrayList<ProductEntry> productEntries;

	public int getTotalHits() {
		return totalHits;
	}

	public int getFilteredHits() {
		return filteredHits;
	}

	public ArrayList<String> getSuppliers() {
		return suppliers;
	}

	public ArrayList<KeyValuePair> getProductGroups() {
		return productGroups;
	}

	public ProductListResponse(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		// Unlike ProductEntry, this reply must carry the wrapper, and its absence throws.
		JSONObject d = LMJsonUtils.getJSONObject(json, "d");
		if (d == null) {
			throw new JSONException("d not found");
		}

		totalHits = 0;
		filteredHits = 0;
		suppliers = new ArrayList<>();
		productGroups = new ArrayList<>();
		productEntries = new ArrayList<>();

		totalHits = LMJsonUtils.getJSONInteger(d, "AntalHitsIalt");
		filteredHits = LMJsonUtils.getJSONInteger(d, "AntalHits");

		JSONArray array;
		String key;
		String displayValue;

		array = LMJsonUtils.getJSONArray(d, "LevNavn");
		// The null check sits in the loop condition, so a missing array skips the loop. Elements
		// are cast to String, so a non-string entry throws ClassCastException.
		for (int i = 0; array != null && i < array.length(); i++) {
			suppliers.add((String) array.get(i));
		}

		array = LMJsonUtils.getJSONArray(d, "VareGrp");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jsonObject = (JSONObject) array.get(i);
			key = LMJsonUtils.getJSONString(jsonObject, "Key");
			displayValue = LMJsonUtils.getJSONString(jsonObject, "DisplayValue");
			productGroups.add(new KeyValuePair(key, displayValue));
		}

		array = LMJsonUtils.getJSONArray(d, "MobilVareListItemView");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jsonObject = (JSONObject) array.get(i);
			// Each item goes through ProductEntry, which again looks for a "d" key inside the item
			// itself.
			productEntries.add(new ProductEntry(jsonObject));
		}
	}

	public ArrayList<ProductEntry> getProductEntries() {
		return productEntries;
	}
}
