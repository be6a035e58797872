/*
 * Parses a list of MobilYdelsesListItem entries plus a selected value from a JSON object. It reads
 * from inside a "d" wrapper when one is present and from the object itself otherwise. The items
 * keep the order of the JSON array.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilYdelsesListView implements Serializable {

	private static final long serialVersionUID = 538262869732161912L;

	/**
	 * Initialized empty, so an empty "Ydelser" array leaves the getter returning an empty list.
	 */
	private ArrayList<MobilYdelsesListItem> Ydelser = new ArrayList<MobilYdelsesListItem>();
	private String Selected;

	public MobilYdelsesListView(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		// The wrapper is optional here, so a bare object with "Selected" and "Ydelser" at top
		// level parses the same way.
		JSONObject wrapperObjectIfPresent = LMJsonUtils.getJSONObject(json, "d");
		if (wrapperObjectIfPresent != null) {
			json = wrapperObjectIfPresent;
		}

		Selected = LMJsonUtils.getJSONString(json, "Selected");

		JSONArray ydelser = LMJsonUtils.getJSONArray(json, "Ydelser");

		JSONObject j = null;
		for (int i = 0; i < ydelser.length(); i++) {
			// Each element must be a JSON object, or the cast throws ClassCastException.
			j = (JSONObject) ydelser.get(i);
			MobilYdelsesListItem it = new MobilYdelsesListItem(j);
			Ydelser.add(it);
		}
	}

	public String getSelected() {
		return Selected;
	}

	public void setSelected(String selected) {
		this.Selected = selected;
	}

	public ArrayList<MobilYdelsesListItem> getYdelser() {
		return Ydelser;
	}

	public void setYdelser(ArrayList<MobilYdelsesListItem> ydelser) {
		this.Ydelser = ydelser;
	}
}
