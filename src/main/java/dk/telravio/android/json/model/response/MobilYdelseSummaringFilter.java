/*
 * Holds one filter entry with an id, a name and two flags. It is built either empty, through the
 * no-argument constructor and setters, or from a JSON object that may be wrapped under a "d" key.
 * The class can be serialized.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// Field names start with an uppercase letter to match the JSON keys

public class MobilYdelseSummaringFilter implements Serializable {

	private static final long serialVersionUID = -7389877028227601614L;

	private String Id;
	private String Navn;
	private boolean Valgt;
	private boolean IsInList;

	public MobilYdelseSummaringFilter() {
	}

	public MobilYdelseSummaringFilter(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		// If the object carries a "d" member, the fields are read from inside it, otherwise from
		// the object itself, so both wrapped and bare forms parse.
		JSONObject wrapperObjectIfPresent = LMJsonUtils.getJSONObject(json, "d");
		if (wrapperObjectIfPresent != null) {
			json = wrapperObjectIfPresent;
		}

		Id = LMJsonUtils.getJSONString(json, "Id");
		Navn = LMJsonUtils.getJSONString(json, "Navn");
		// Both flags pass true to the helper as their default, unlike the false used by
		// MobilVarePris.
		Valgt = LMJsonUtils.getJSONBoolean(json, "Valgt", true);
		setInList(LMJsonUtils.getJSONBoolean(json, "IsInList", true));
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getNavn() {
		return Navn;
	}

	public void setNavn(String navn) {
		this.Navn = navn;
	}

	public boolean isValgt() {
		return Valgt;
	}

	public void setValgt(boolean valgt) {
		this.Valgt = valgt;
	}

	public boolean isInList() {
		return IsInList;
	}

	public void setInList(boolean isInList) {
		this.IsInList = isInList;
	}
}
