/*
 * Collects the summary rows under one date string. Each element of the "Ydelser" array is parsed
 * into a MobilYdelsesSummeringItem and kept in array order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilYdelsesListGroup {

	private String Dato;
	/**
	 * Starts as an empty list, so after parsing an empty array the getter returns an empty list.
	 * setYdelser can replace it with any list, null included.
	 */
	private ArrayList<MobilYdelsesSummeringItem> Ydelser = new ArrayList<MobilYdelsesSummeringItem>();

	public MobilYdelsesListGroup(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			throw new JSONException("JSONObject is null");
		}

		Dato = LMJsonUtils.getJSONString(jsonObject, "Dato");

		JSONArray items = LMJsonUtils.getJSONArray(jsonObject, "Ydelser");

		JSONObject j = null;
		for (int i = 0; i < items.length(); i++) {
			// Each element must be a JSON object, or the cast throws ClassCastException.
			j = (JSONObject) items.get(i);
			MobilYdelsesSummeringItem it = new MobilYdelsesSummeringItem(j);
			Ydelser.add(it);
		}
	}

	public String getDato() {
		return Dato;
	}

	public void setDato(String dato) {
		this.Dato = dato;
	}

	public ArrayList<MobilYdelsesSummeringItem> getYdelser() {
		return Ydelser;
	}

	public void setYdelser(ArrayList<MobilYdelsesSummeringItem> ydelser) {
		this.Ydelser = ydelser;
	}
}
