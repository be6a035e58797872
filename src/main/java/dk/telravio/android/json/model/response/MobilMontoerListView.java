/*
 * Builds a list of MobilMontoerItemView from the "Montoerer" array. The array is taken from "d"
 * when that object exists and from the input otherwise.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilMontoerListView implements Serializable {
	
	private static final long serialVersionUID = 2431872774233578500L;
	
	/**
	 * Stays empty until the constructor fills it in array order, and setMontoerer replaces the
	 * reference held here.
	 */
	private ArrayList<MobilMontoerItemView> montoerer = new ArrayList<MobilMontoerItemView>();

	public MobilMontoerListView(JSONObject input) throws JSONException {
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

        JSONObject d = LMJsonUtils.getJSONObject(input, "d");
        if (d == null) {
            d = input;
        }

        JSONArray montoerliste = LMJsonUtils.getJSONArray(d, "Montoerer");
        for (int i = 0; i < montoerliste.length(); i++) {
             // Each element must be a JSON object or the cast throws ClassCastException, and an
             // exception from any single item aborts the whole list.
             JSONObject jsItem = (JSONObject) montoerliste.get(i);
             MobilMontoerItemView item = new MobilMontoerItemView(jsItem);
             montoerer.add(item);
        }
    }
	
	public ArrayList<MobilMontoerItemView> getMontoerer() {
		return montoerer;
	}
	
	public void setMontoerer(ArrayList<MobilMontoerItemView> montoerer) {
		this.montoerer = montoerer;
	}	
}
