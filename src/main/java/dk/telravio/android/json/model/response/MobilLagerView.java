/*
 * Reads a response whose "d" object holds an Id, a name, a line total, a flag and a "Linier"
 * array, turning each array element in order into a StockProductEntry. Unlike the media and
 * Montoer views, this class requires the "d" wrapper and throws without it. The total and the flag
 * are copied from the payload, not computed from the list, so they can differ from
 * getLinier().size().
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilLagerView implements Serializable {

	private static final long serialVersionUID = 4933462123544376499L;
	
	private int Id;
	private String Navn;
	/**
	 * Initialised empty, so getLinier returns a list even for a zero-length array, unless
	 * setLinier is later given null.
	 */
	private ArrayList<StockProductEntry> Linier = new ArrayList<StockProductEntry>();
	private boolean HarFlereLinier;
	private int TotalAntalLinier;

	/**
	 * Read JSONObject named "d" to "Stock"
	 *
	 * @param input JSONObject containing "d"
	 * @throws JSONException if JSON missing or failure to convert
	 */
	public MobilLagerView(JSONObject input) throws JSONException {

		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject d = LMJsonUtils.getJSONObject(input, "d");
		if (d == null) {
			throw new JSONException("d not found");
		}

		Id = LMJsonUtils.getJSONInteger(d, "Id");
		Navn = LMJsonUtils.getJSONString(d, "Navn");
		// These two go through setters that are plain assignments, so the effect matches the
		// direct assignments above. HarFlereLinier passes false as its fallback argument.
		setTotalAntalLinier(LMJsonUtils.getJSONInteger(d, "TotalAntalLinier"));
		setHarFlereLinier(LMJsonUtils.getJSONBoolean(d, "HarFlereLinier", false));


		JSONArray linier = LMJsonUtils.getJSONArray(d, "Linier");
		for (int i = 0; i < linier.length(); i++) {
			// Each element must be a JSON object or the cast throws ClassCastException, and a
			// failure in any one StockProductEntry aborts the whole view.
			JSONObject linie = (JSONObject) linier.get(i);
			StockProductEntry lp = new StockProductEntry(linie);
			Linier.add(lp);
		}

	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getNavn() {
		return Navn;
	}

	public void setNavn(String navn) {
		Navn = navn;
	}

	public ArrayList<StockProductEntry> getLinier() {
		return Linier;
	}

	public void setLinier(ArrayList<StockProductEntry> linier) {
		this.Linier = linier;
	}

	public boolean isHarFlereLinier() {
		return HarFlereLinier;
	}

	public void setHarFlereLinier(boolean harFlereLinier) {
		HarFlereLinier = harFlereLinier;
	}

	public int getTotalAntalLinier() {
		return TotalAntalLinier;
	}

	public void setTotalAntalLinier(int totalAntalLinier) {
		TotalAntalLinier = totalAntalLinier;
	}
}
