/*
 * Represents one group of MobilArbejdsseddelListItemView items, together with its id, name and two
 * counts read from JSON. The constructor reads "GruppeId", "GruppeNavn", "GruppeAntal" and
 * "GruppeAntalTotal". It then builds one item per element of "GroupItems", in order. There is no
 * "d" wrapper: fields are read straight from the given object. Every field has a setter, so
 * callers can change the group after parsing.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilArbejdsseddelListGruppe {

	private int GruppeId;
	private String GruppeNavn = "";
	private int GruppeAntal;
	private int GruppeAntalTotal;
	private ArrayList<MobilArbejdsseddelListItemView> GroupItems = new ArrayList<MobilArbejdsseddelListItemView>();

	public MobilArbejdsseddelListGruppe(JSONObject result) throws JSONException {

		if (result == null) {
			throw new JSONException("JSONObject is null");
		}
		// The id, name and both counts are read with LMJsonUtils getters that take no fallback
		// argument.
		this.GruppeId = LMJsonUtils.getJSONInteger(result, "GruppeId");
		this.GruppeNavn = LMJsonUtils.getJSONString(result, "GruppeNavn");
		this.GruppeAntal = LMJsonUtils.getJSONInteger(result, "GruppeAntal");
		this.GruppeAntalTotal = LMJsonUtils.getJSONInteger(result, "GruppeAntalTotal");

		JSONArray dealerJsonArray = LMJsonUtils.getJSONArray(result, "GroupItems");

		for (int i = 0; i < dealerJsonArray.length(); i++) {
			// Each element is cast to JSONObject, so a non-object element stops construction with
			// ClassCastException.
			JSONObject arrayObject = (JSONObject) dealerJsonArray.get(i);
			MobilArbejdsseddelListItemView currentItem = new MobilArbejdsseddelListItemView(arrayObject);
			GroupItems.add(currentItem);
		}
	}

	/**
	 * @return the gruppeId
	 */
	public int getGruppeId() {
		return GruppeId;
	}

	/**
	 * @param gruppeId
	 *            the gruppeId to set
	 */
	public void setGruppeId(int gruppeId) {
		GruppeId = gruppeId;
	}

	/**
	 * @return the gruppeNavn
	 */
	public String getGruppeNavn() {
		return GruppeNavn;
	}

	/**
	 * @param gruppeNavn
	 *            the gruppeNavn to set
	 */
	public void setGruppeNavn(String gruppeNavn) {
		GruppeNavn = gruppeNavn;
	}

	/**
	 * @return the gruppeAntal
	 */
	public int getGruppeAntal() {
		return GruppeAntal;
	}

	/**
	 * @param gruppeAntal
	 *            the gruppeAntal to set
	 */
	public void setGruppeAntal(int gruppeAntal) {
		GruppeAntal = gruppeAntal;
	}

	/**
	 * @return the gruppeAntalTotal
	 */
	public int getGruppeAntalTotal() {
		return GruppeAntalTotal;
	}

	/**
	 * @param gruppeAntalTotal
	 *            the gruppeAntalTotal to set
	 */
	public void setGruppeAntalTotal(int gruppeAntalTotal) {
		GruppeAntalTotal = gruppeAntalTotal;
	}

	/**
	 * @return the groupItems
	 */
	public ArrayList<MobilArbejdsseddelListItemView> getGroupItems() {
		return GroupItems;
	}

	/**
	 * @param groupItems
	 *            the groupItems to set
	 */
	public void setGroupItems(ArrayList<MobilArbejdsseddelListItemView> groupItems) {
		// Replaces the parsed list with the caller's own list object, so later changes to that
		// list show through getGroupItems.
		GroupItems = groupItems;
	}
}
