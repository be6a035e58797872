/*
 * Turns one JSON object into a small record of an Id, a name and a line count, and
 * MobilLagerListView builds one of these per array element.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilLagerHovedView implements Serializable {

	private static final long serialVersionUID = 2133665284220856059L;
	
	private int Id;
	private String Navn;
	private int AntalLagerLinier;

	public MobilLagerHovedView(JSONObject input) throws JSONException {
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

		// Id and AntalLagerLinier pass 0 as the fallback argument, while Navn is read without one.
		Id = LMJsonUtils.getJSONInteger(input, "Id",Integer.valueOf(0));
		Navn = LMJsonUtils.getJSONString(input, "Navn");
		AntalLagerLinier = LMJsonUtils.getJSONInteger(input, "AntalLagerLinier", Integer.valueOf(0));

	}
	
	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}
	public String getNavn() {
		return Navn;
	}
	public void setNavn(String navn) {
		Navn = navn;
	}
	/**
	 * Exposes AntalLagerLinier under another name, and with no setter it keeps the constructor's
	 * value.
	 */
	public int getNumberOfItems() {
		return AntalLagerLinier;
	}

}
