/*
 * Reads the user token as the plain string value of "d". It throws JSONException if the reply is
 * null or if LMJsonUtils.getJSONString returns null for "d".
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {

	/**
	 * The unique user token
	 */
	private final String userToken;

	/**
	 * @return the UserToken
	 */
	public String getUserToken() {
		return userToken;
	}

	public LoginResponse(JSONObject result) throws JSONException {
		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		userToken = LMJsonUtils.getJSONString(result, "d");
		if (userToken == null) {
			throw new JSONException("d (UserToken) not found");
		}
	}
}
