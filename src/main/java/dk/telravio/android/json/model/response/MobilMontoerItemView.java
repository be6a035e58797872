/*
 * Copies three Montoer values from one JSON object into fields exposed through getters and
 * setters, and MobilMontoerListView creates one instance per array element.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilMontoerItemView implements Serializable {
	
	/**
	 * Part of the serialized form: changing it makes earlier serialized instances fail to load
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 476829527003022992L;

	private int montoerId;
	private String montoerInitialer;
	private String montoerNavn;
	
	public MobilMontoerItemView(JSONObject input) throws JSONException {
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}
		
		// The JSON keys begin with a capital letter while the fields begin lower case, so the key
		// strings here, not the field names, must match the payload.
		montoerId = LMJsonUtils.getJSONInteger(input, "MontoerId");
		montoerInitialer = LMJsonUtils.getJSONString(input, "MontoerInitialer");
		montoerNavn = LMJsonUtils.getJSONString(input, "MontoerNavn");
	}

	public int getMontoerId() {
		return montoerId;
	}

	public void setMontoerId(int montoerId) {
		this.montoerId = montoerId;
	}

	public String getMontoerInitialer() {
		return montoerInitialer;
	}

	public void setMontoerInitialer(String montoerInitialer) {
		this.montoerInitialer = montoerInitialer;
	}

	public String getMontoerNavn() {
		return montoerNavn;
	}

	public void setMontoerNavn(String montoerNavn) {
		this.montoerNavn = montoerNavn;
	}
	
}
