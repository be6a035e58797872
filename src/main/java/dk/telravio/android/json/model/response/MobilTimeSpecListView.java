/*
 * Parses a time specification list. It takes the "d" member of the reply and turns each element of
 * its "TimeSpecifikation" array into a MobilTimeSpecView, keeping array order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilTimeSpecListView {
	private ArrayList<MobilTimeSpecView> TimeSpecifikation;
	
	public MobilTimeSpecListView(JSONObject json) throws JSONException
	{
		TimeSpecifikation = new ArrayList<MobilTimeSpecView>();		
		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}			
		
		JSONObject d = LMJsonUtils.getJSONObject(json, "d");		
		
		// The array is looked up on d directly, with no fallback to the outer object as the other
		// list views use.
		JSONArray jsonArray = LMJsonUtils.getJSONArray(d, "TimeSpecifikation");		

		for (int i = 0; i < jsonArray.length(); i++) {	  
			// A non-object element makes the cast throw ClassCastException rather than
			// JSONException.
			JSONObject itemMeta = (JSONObject) jsonArray.get(i); 

			MobilTimeSpecView item = new MobilTimeSpecView(itemMeta);
			TimeSpecifikation.add(item);
		}	
	}
	
	public ArrayList<MobilTimeSpecView> getTimeSpecifikation() {
		return TimeSpecifikation;
	}
	public void setTimeSpecifikation(
			ArrayList<MobilTimeSpecView> timeSpecifikation) {
		TimeSpecifikation = timeSpecifikation;
	}
}
