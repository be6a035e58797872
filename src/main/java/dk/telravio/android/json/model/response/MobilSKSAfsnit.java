package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of a form: a title, its place in the form, and its lines in the order received.
 */
public class MobilSKSAfsnit implements Serializable {

	private static final long serialVersionUID = 2301559872046339152L;
	private String titel;
	private int position;
	private ArrayList<SKSLinier> linier;

	public MobilSKSAfsnit(JSONObject json) throws JSONException
	{
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		// A missing title reads as "", which MobilSKSSkemaView leaves out.
		titel = LMJsonUtils.getJSONString(json, "Titel", "");
		position = LMJsonUtils.getJSONInteger(json, "Position");

		linier = new ArrayList<SKSLinier>();
		JSONArray jsonArray = LMJsonUtils.getJSONArray(json, "Linier");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				linier.add(new SKSLinier(jsonArray.getJSONObject(i)));
			}
		}
	}

	public String getTitel() {
		return titel;
	}

	public int getPosition() {
		return position;
	}

	public ArrayList<SKSLinier> getLinier() {
		return linier;
	}
}
