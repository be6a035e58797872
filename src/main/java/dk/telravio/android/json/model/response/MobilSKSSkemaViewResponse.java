/*
 * Wraps a single form reply. After rejecting null and unwrapping an optional "d" member, it reads
 * the status code and message and builds a MobilSKSSkemaView from the nested "skema" object.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilSKSSkemaViewResponse {
	private MobilSKSSkemaView skema;
	private int statusCode;
	private String statusMessage;
	
	public MobilSKSSkemaViewResponse(JSONObject json) throws JSONException
	{		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		if(d!=null){
			json = d;
		}

		statusCode =  LMJsonUtils.getJSONInteger(json, 	"StatusCode");  
		statusMessage =  LMJsonUtils.getJSONString(json, 	"StatusMessage"); 
		
		JSONObject skemaJson = LMJsonUtils.getJSONObject(json, "skema");
		
		// If the helper yields null for "skema", the MobilSKSSkemaView constructor reaches its
		// superclass null check and throws JSONException, so the whole reply fails to construct.
		skema = new MobilSKSSkemaView(skemaJson);
	}

	public MobilSKSSkemaView getSkema() {
		return skema;
	}

	public void setSkema(MobilSKSSkemaView skema) {
		this.skema = skema;
	} 

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}


	
	
	
}
