/*
 * Parses a status reply. After rejecting null and unwrapping an optional "d" member, it reads the
 * status code and message and builds a MobilSKSSkemaHovedView for each "Skemaer" element, in array
 * order. It exposes these read-only, and getSkemaer returns the list itself rather than a copy.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilStatusViewResponse {
	private int statuscode;
	private String statusmessage;
	private ArrayList<MobilSKSSkemaHovedView> skemaer;
	public MobilStatusViewResponse(JSONObject json) throws JSONException
	{

		this.skemaer = new ArrayList<MobilSKSSkemaHovedView>();

		if (json == null){
			throw new JSONException("JSONObject is null");
		}

		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");

		if(d!=null){
			json = d;
		}

		this.statuscode =  LMJsonUtils.getJSONInteger(json, 	"StatusCode");  
		this.statusmessage =  LMJsonUtils.getJSONString(json, 	"StatusMessage"); 

		JSONArray jsonArray = LMJsonUtils.getJSONArray(json, "Skemaer");		

		for (int i = 0; i < jsonArray.length(); i++) {	  
			JSONObject itemMeta = (JSONObject) jsonArray.get(i); 

			// Each header constructor checks its element for its own "d" member, so elements may
			// be wrapped or bare.
			MobilSKSSkemaHovedView item = new MobilSKSSkemaHovedView(itemMeta);
			this.skemaer.add(item);
		}	
	}
	public int getStatuscode() {
		return statuscode;
	}
	public String getStatusmessage() {
		return statusmessage;
	}
	public ArrayList<MobilSKSSkemaHovedView> getSkemaer() {
		return skemaer;
	}
}
