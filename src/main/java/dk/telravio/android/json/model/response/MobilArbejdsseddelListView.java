/*
 * Parses a list response whose payload sits under the key "d". The payload gives a count and an
 * ordered array of groups. Each group element is turned into a MobilArbejdsseddelListGruppe and
 * appended, so the list keeps the JSON array order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilArbejdsseddelListView {
	private int AntalNyeArbejdssedler;
	private ArrayList<MobilArbejdsseddelListGruppe> Grupper = new ArrayList<MobilArbejdsseddelListGruppe>();
	
	/**
	 * Throws JSONException when the outer object or its "d" object is null. An element of the
	 * Grupper array that is not a JSONObject makes the cast fail with ClassCastException, and no
	 * view is returned.
	 */
	public MobilArbejdsseddelListView(JSONObject obj) throws JSONException {
		if (null == obj)
			throw new JSONException("JSONObject is null");
		
		JSONObject data_obj =  LMJsonUtils.getJSONObject(obj, "d");
		if (null == data_obj)
			throw new JSONException("JSONObject d is null");

		// The count is read with 0 passed as the third argument.
		AntalNyeArbejdssedler = LMJsonUtils.getJSONInteger(data_obj, "AntalNyeArbejdssedler", 0);	
		
		JSONArray grp_arr =  LMJsonUtils.getJSONArray(data_obj, "Grupper");
		for(int i=0; i < grp_arr.length(); i++) {  
			JSONObject jsonObject = (JSONObject) grp_arr.get(i);
			MobilArbejdsseddelListGruppe grp = new MobilArbejdsseddelListGruppe(jsonObject);
			Grupper.add(grp);
		}
	}
	
	/**
	 * Returns the list itself, not a copy, so changes a caller makes to it show up in this view.
	 */
	public ArrayList<MobilArbejdsseddelListGruppe> getGrupper() {
		return Grupper;
	}

	public void setGrupper(ArrayList<MobilArbejdsseddelListGruppe> grupper) {
		Grupper = grupper;
	}

	public int getAntalNyeArbejdssedler() {
		return AntalNyeArbejdssedler;
	}

	public void setAntalNyeArbejdssedler(int antalNyeArbejdssedler) {
		AntalNyeArbejdssedler = antalNyeArbejdssedler;
	}
}
