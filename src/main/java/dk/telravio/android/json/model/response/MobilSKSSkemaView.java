/*
 * Extends the form header with its sections. The superclass constructor reads the header fields.
 * The same JSON, unwrapped from "d" if present, then supplies the "Afsnit" array, whose entries
 * become MobilSKSAfsnit objects kept in position order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilSKSSkemaView extends MobilSKSSkemaHovedView implements Serializable  {

	private static final long serialVersionUID = -4318276800203304901L;
	private ArrayList<MobilSKSAfsnit> afsnit;
	
	public MobilSKSSkemaView(JSONObject json) throws JSONException
	{	
		super(json);		
		
		afsnit = new ArrayList<MobilSKSAfsnit>();		
		
		// The superclass unwrapped only its own copy of the reference, so the unwrap is repeated
		// here for the "Afsnit" lookup.
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		if(d!=null){
			json = d;
		}
		
		JSONArray jsonArray = LMJsonUtils.getJSONArray(json, "Afsnit");		

		for (int i = 0; i < jsonArray.length(); i++) {	  
			JSONObject itemMeta = (JSONObject) jsonArray.get(i); 

			MobilSKSAfsnit item = new MobilSKSAfsnit(itemMeta);
			
			// Sections whose title equals the empty string are left out of the list.
			if(!item.getTitel().equals("")){
				afsnit.add(item);
			}			
		}
		
		// Sorts ascending by position. Equal positions compare as 0 and Collections.sort is
		// stable, so such sections keep their array order; for example, positions 3, 1, 1 end as
		// 1, 1, 3.
		Collections.sort(afsnit, new Comparator<MobilSKSAfsnit>() {
		    public int compare(MobilSKSAfsnit f1, MobilSKSAfsnit f2)
		    {
		    	int i1 = f1.getPosition();
		    	int i2 = f2.getPosition();
		    	
		    	if (i1 == i2) {
		    	    return 0;
		    	}else  if ((i1 > i2)) {
		    	    return 1;
		    	} else {
		    	    return -1;
		    	}
		    } 
		});
		
	}

	public ArrayList<MobilSKSAfsnit> getAfsnit() {
		return afsnit;
	}

	public void setAfsnit(ArrayList<MobilSKSAfsnit> afsnit) {
		this.afsnit = afsnit;
	}
}
