/*
 * Parses a list of form headers from the "Skemaer" array, inside a "d" member when one is present,
 * building one MobilSKSSkemaHovedView per element in array order, and reports whether every form
 * is read-only.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilSKSSkemaListeView {
	private ArrayList<MobilSKSSkemaHovedView> skemaer;
	
	public MobilSKSSkemaListeView(JSONObject json) throws JSONException
	{
		skemaer = new ArrayList<MobilSKSSkemaHovedView>();		
		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		if(d!=null){
			json = d;
		}
		
		JSONArray jsonArray = LMJsonUtils.getJSONArray(json, "Skemaer");		

		for (int i = 0; i < jsonArray.length(); i++) {	  
			// Each element must be a JSON object; any other value makes the cast throw
			// ClassCastException rather than JSONException.
			JSONObject itemMeta = (JSONObject) jsonArray.get(i); 

			MobilSKSSkemaHovedView item = new MobilSKSSkemaHovedView(itemMeta);
			skemaer.add(item);
		}	
	}

	public ArrayList<MobilSKSSkemaHovedView> getSkemaer() {
		return skemaer;
	}

	public void setSkemaer(ArrayList<MobilSKSSkemaHovedView> skemaer) {
		this.skemaer = skemaer;
	}
	
	/**
	 * Counts read-only headers and returns true only when that count equals the list size: an
	 * empty list gives 0 == 0 and returns true, while two read-only out of three gives false.
	 */
	public boolean isAlleSkeamerAfsluttet(){
		boolean afsluttet = false;
		int iant =0;
		for (int i = 0; i < skemaer.size(); i++) {	 
			if(skemaer.get(i).isReadonly())
			{
				iant++;
			}
		}
		
		if(iant==skemaer.size())
		{
			afsluttet=true;
		}	
		
		return afsluttet;
	}
}
