/*
 * Holds one summary row of three strings and a double count, read from a JSON object and
 * changeable through setters. The same class serves for the top-level summary rows and for the
 * rows inside each dated group.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilYdelsesSummeringItem implements Serializable {

	private static final long serialVersionUID = 4257835594714852948L;

	private String Dato;
	private String Ydelse;
	private String Beskrivelse;
	private double Antal;

	public MobilYdelsesSummeringItem(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			throw new JSONException("JSONObject is null");
		}

		Dato = LMJsonUtils.getJSONString(jsonObject, "Dato");
		Ydelse = LMJsonUtils.getJSONString(jsonObject, "Ydelse");
		Beskrivelse = LMJsonUtils.getJSONString(jsonObject, "Beskrivelse");
		// Antal is a double, so a fractional count such as 2.5 is kept as read rather than
		// truncated.
		Antal = LMJsonUtils.getJSONDouble(jsonObject, "Antal");
	}

	public String getDato() {
		return Dato;
	}

	public void setDato(String dato) {
		this.Dato = dato;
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

	public double getAntal() {
		return Antal;
	}

	public void setAntal(double antal) {
		this.Antal = antal;
	}

}
