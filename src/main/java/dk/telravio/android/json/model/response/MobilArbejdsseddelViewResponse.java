/*
 * Parses a single-entry response whose payload sits under "d". The payload supplies a status code,
 * a status message and the nested Arbejdsseddel object, which MobilArbejdsseddelView parses.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilArbejdsseddelViewResponse {
	private int StatusCode;
	private String StatusMessage;
	/**
	 * Starts as an empty MobilArbejdsseddelView, so getArbejdsseddel returns an object rather than
	 * null unless it is set to null.
	 */
	private MobilArbejdsseddelView Arbejdsseddel = new MobilArbejdsseddelView();
	
	public MobilArbejdsseddelViewResponse() {
		
	}
	
	/**
	 * Throws JSONException if obj or its "d" object is null. If the "Arbejdsseddel" lookup yields
	 * null, MobilArbejdsseddelView's own null check throws as well, so no response is built.
	 */
	public MobilArbejdsseddelViewResponse(JSONObject obj) throws JSONException { 

		if (null == obj)
			throw new JSONException("JSONObject is null");
		
		JSONObject data_obj =  LMJsonUtils.getJSONObject(obj, "d");
		if (null == data_obj)
			throw new JSONException("JSONObject d is null");
		
		// StatusCode is read with 0 passed as the third argument, while StatusMessage uses the
		// two-argument string read.
		StatusCode = LMJsonUtils.getJSONInteger(data_obj, "StatusCode", 0);
		StatusMessage = LMJsonUtils.getJSONString(data_obj, "StatusMessage");
		Arbejdsseddel = new MobilArbejdsseddelView(LMJsonUtils.getJSONObject(data_obj, "Arbejdsseddel"));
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

	public MobilArbejdsseddelView getArbejdsseddel() {
		return Arbejdsseddel;
	}

	public void setArbejdsseddel(MobilArbejdsseddelView arbejdsseddel) {
		Arbejdsseddel = arbejdsseddel;
	}
}
