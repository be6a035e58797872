/*
 * Holds one entry of two strings read from a JSON object. The setters let code change either value
 * after parsing, and the class can be serialized.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilYdelsesListItem implements Serializable {

	private static final long serialVersionUID = 3595001515447109268L;

	private String Ydelse;
	private String Beskrivelse;

	/**
	 * A null object raises JSONException. Each field is read through the helper by its JSON key.
	 */
	public MobilYdelsesListItem(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			throw new JSONException("JSONObject is null");
		}

		Ydelse = LMJsonUtils.getJSONString(jsonObject, "Ydelse");
		Beskrivelse = LMJsonUtils.getJSONString(jsonObject, "Beskrivelse");
	}

	public String getYdelse() {
		return Ydelse;
	}

	public void setYdelse(String ydelse) {
		this.Ydelse = ydelse;
	}

	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		this.Beskrivelse = beskrivelse;
	}
}
