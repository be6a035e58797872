package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to an insert or update of a consume. All three values are read from the nested "d" object,
 * never from the top level.
 */
public class MobilForbrugResponse {

	/**
	 * Response data Object for a insert or update on a consume
	 *
	 * THIS OBJECT IS NOT SERIALIZABLE
	 *
	 */

	private int Id;
	private int StatusCode;
	private String StatusMessage;

	/**
	 * Create MobilForbrugResponse Object from a JSON String like this:
	 *
	 *  {"d":
	 * 	{"Id":2723,
	 * 	 "StatusCode":200,
	 * 	 "StatusMessage":"Handling oprettet_opdateret"
	 * 	 }
	 *  }
	 *
	 * @param input JSONObject
	 * @throws JSONException if input or "d" is null or cannot be read
	 */
	public MobilForbrugResponse(JSONObject input) throws JSONException {
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

		// A null "d" is rejected here. This class does not fall back to the outer object the way
		// MobilMediaFile does.
		JSONObject d = LMJsonUtils.getJSONObject(input, "d");
		if (d == null) {
			throw new JSONException("JSONObject d is null");
		}

		Id = LMJsonUtils.getJSONInteger(d, "Id");
		StatusCode = LMJsonUtils.getJSONInteger(d, "StatusCode");
		StatusMessage = LMJsonUtils.getJSONString(d, "StatusMessage");
	}

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}
	public String getStatusMessage() {
		return StatusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}
	
}
