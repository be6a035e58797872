/*
 * Holds the data of one media file read from JSON: ArbejdsseddelId, UniktId, Type, two text fields
 * and two reference strings. The JSON constructor accepts either the bare object or one wrapped in
 * "d". This lets the same class parse a single-file response and also each element of
 * MobilMediaFilerView's "Filer" array.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does not implement Serializable, unlike the stock and Montoer classes, so instances cannot go
 * through Java serialization.
 */
public class MobilMediaFile  {


	private int ArbejdsseddelId;
	private String UniktId;
	private int Type;
	private String Beskrivelse;
	private String Navn;
	private String MedieFilReference;
	private String ThumbMedieFilReference;

	/**
	 * Public empty constructor
	 */
	public MobilMediaFile() {


	}

	/**
	 * Create from a JSONObject
	 *
	 *  "ArbejdsseddelId":9300,"UniktId":"3c03445b-5bdd-447d-bfe9-18ba7449167a","Type":0,"Beskrivelse":null,
	 *  "Navn":"82_145017.jpg",
	 * 	"MedieFilReference":"'~/(DF)MedieFiler/get?id=162776'",
	 * 	"ThumbMedieFilReference":"'~/(DF)MedieFiler/getthumb?id=162776'"
	 *
	 * @param input JSONObject
	 * @throws JSONException if input is null or cannot be read
	 */
	public MobilMediaFile(JSONObject input) throws JSONException {

		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

		// Sometimes there is a "d" to go into...
		JSONObject d = LMJsonUtils.getJSONObject(input, "d");
		// With no "d" object, fields are read from input itself. When an element does carry a "d"
		// key holding an object, that inner object is read instead.
		if (d == null) {
			d = input;
		}

        // The reference strings are stored exactly as received, including the single quotes and
        // the leading ~/ seen in the sample, because no URL is built here.
        ArbejdsseddelId =  LMJsonUtils.getJSONInteger(d, "ArbejdsseddelId");
        UniktId =  LMJsonUtils.getJSONString(d, "UniktId");
        Type =  LMJsonUtils.getJSONInteger(d, "Type");
        Beskrivelse =  LMJsonUtils.getJSONString(d, "Beskrivelse");
        Navn =  LMJsonUtils.getJSONString(d, "Navn");
        MedieFilReference =  LMJsonUtils.getJSONString(d, "MedieFilReference");
        ThumbMedieFilReference = LMJsonUtils.getJSONString(d, "ThumbMedieFilReference");

	}

	public int getArbejdsseddelId() {
		return ArbejdsseddelId;
	}

	public void setArbejdsseddelId(int arbejdsseddelId) {
		ArbejdsseddelId = arbejdsseddelId;
	}

	public String getUniktId() {
		return UniktId;
	}

	public void setUniktId(String uniktId) {
		UniktId = uniktId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		Beskrivelse = beskrivelse;
	}

	public String getNavn() {
		return Navn;
	}

	public void setNavn(String navn) {
		Navn = navn;
	}

	public String getMedieFilReference() {
		return MedieFilReference;
	}

	public void setMedieFilReference(String medieFilReference) {
		MedieFilReference = medieFilReference;
	}

	public String getThumbMedieFilReference() {
		return ThumbMedieFilReference;
	}

	public void setThumbMedieFilReference(String thumbMedieFilReference) {
		ThumbMedieFilReference = thumbMedieFilReference;
	}

}
