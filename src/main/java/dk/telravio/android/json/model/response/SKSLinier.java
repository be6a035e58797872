/*
 * Reads one record from JSON into Serializable fields, unwrapping an optional "d" wrapper first.
 * The fields are id, afsnitId, position, titel, beskrivelse, valgfelt, fritekst and synlig. Lombok
 * generates getters and setters for the annotated fields, while id has hand-written accessors.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValueList;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

public class SKSLinier implements Serializable {

	private static final long serialVersionUID = 674013173293720813L;

	private int id;

	@Getter
	@Setter
	private int afsnitId;

	@Getter
	@Setter
	private int position;

	/**
	 * The only constructor assigns titel, beskrivelse, fritekst and synlig, so these initial
	 * values never reach a caller.
	 */
	@Getter
	@Setter
	private String titel = "";

	@Getter
	@Setter
	private String beskrivelse = "";

	@Getter
	@Setter
	private String fritekst = "";

	@Getter
	@Setter
	private boolean synlig = true;

	@Getter
	@Setter
	private KeyValueList valgfelt;

	public SKSLinier(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		if (LMJsonUtils.getJSONObject(json, "d") != null) {
			json = LMJsonUtils.getJSONObject(json, "d");
		}
		// This key is lowercase "id", unlike the capitalized keys read after it.
		id = LMJsonUtils.getJSONInteger(json, "id");
		afsnitId = LMJsonUtils.getJSONInteger(json, "AfsnitId");
		position = LMJsonUtils.getJSONInteger(json, "Position");
		titel = LMJsonUtils.getJSONString(json, "Titel");
		beskrivelse = LMJsonUtils.getJSONString(json, "Beskrivelse");

		JSONObject valgfeltJsonObject = LMJsonUtils.getJSONObject(json, "Valgfelt");
		// The "Valgfelt" object is handed straight to KeyValueList, which builds the choice list
		// from it.
		valgfelt = new KeyValueList(valgfeltJsonObject);

		fritekst = LMJsonUtils.getJSONString(json, "Fritekst");
		// true is the fallback for "Synlig".
		synlig = LMJsonUtils.getJSONBoolean(json, "Synlig", true);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
