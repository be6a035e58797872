/*
 * Unwraps the required "d" object of a response, walks its "LagerList" array and builds one
 * MobilLagerHovedView per element. The results are kept in array order in a list that callers can
 * read or replace.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilLagerListView implements Serializable {

	private static final long serialVersionUID = 5897228925702172179L;
	
	/**
	 * Starts empty, so a zero-length array leaves an empty list rather than null.
	 * setArrayListLagerHoved swaps the reference, not the contents.
	 */
	private ArrayList<MobilLagerHovedView> arrayListLagerHoved = new ArrayList<MobilLagerHovedView>();

	public MobilLagerListView(JSONObject input) throws JSONException {
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

        JSONObject d = LMJsonUtils.getJSONObject(input, "d");
        if (d == null) {
            throw new JSONException("JSONObject d is null");
        }

        JSONArray lager = LMJsonUtils.getJSONArray(d, "LagerList");
        for (int i = 0; i < lager.length(); i++) {
             // Each element must be a JSON object or this cast throws ClassCastException. A
             // JSONException from any single element aborts the whole construction.
             JSONObject jsItem = (JSONObject) lager.get(i);
             MobilLagerHovedView item = new MobilLagerHovedView(jsItem);
             arrayListLagerHoved.add(item);
        }

    }

	public ArrayList<MobilLagerHovedView> getArrayListLagerHoved() {
		return arrayListLagerHoved;
	}

	public void setArrayListLagerHoved(
			ArrayList<MobilLagerHovedView> arrayListLagerHoved) {
		this.arrayListLagerHoved = arrayListLagerHoved;
	}
	
}
