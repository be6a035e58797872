/*
 * Reads the reply to a form line update: the status code, the status message and the new count of
 * filled lines. These are taken from the "d" member when present, otherwise from the object
 * itself, and are exposed read-only.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilSksLinieUpdateViewResponse {
	private int statuscode = 0;
	private String statusmessage = "";
	private int antaludfyldtelinier = 0;
	
	public MobilSksLinieUpdateViewResponse(JSONObject json) throws JSONException
	{		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		
		if(d!=null){
			json = d;
		}		
		
		statuscode =  LMJsonUtils.getJSONInteger(json, 	"StatusCode");  
		statusmessage =  LMJsonUtils.getJSONString(json, 	"StatusMessage"); 
		// Read from the same AntalUdfyldteLinier key that MobilSKSSkemaHovedView uses for its
		// filled-line count.
		antaludfyldtelinier = LMJsonUtils.getJSONInteger(json, "AntalUdfyldteLinier");
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getStatusmessage() {
		return statusmessage;
	}
	
	public int getAntaludfyldtelinier() {
		return antaludfyldtelinier;
	}
}
