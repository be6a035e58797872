/*
 * Parses a reply under "d" holding just two choice lists, EAN location numbers and delivery
 * places, from the same keys UserConfigResponse reads. Each list is a KeyValueList, with getters
 * for its map and selected key and setters for the selection or the whole list. A null object or a
 * missing "d" throws JSONException.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValueList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDropDownValuesResponse
{
	/**
	 * Not final, because setEanLokationsNrList can replace the list after parsing.
	 */
	private KeyValueList eanLokNrs;
	private KeyValueList deliveryPlaces;

	public UserDropDownValuesResponse(JSONObject jObject) throws JSONException
	{
		if (jObject != null)
		{
			JSONObject d = LMJsonUtils.getJSONObject(jObject, "d");
			if (d != null)
			{
				// The key names match those read by UserConfigResponse, so both replies give lists
				// of the same shape.
				JSONObject eanLokationsNrObject = LMJsonUtils.getJSONObject(d, "StdEanLokationsNr");
				eanLokNrs = new KeyValueList(eanLokationsNrObject);
				JSONObject deliveryPlacesObject = LMJsonUtils.getJSONObject(d, "StdLevSted");
				deliveryPlaces = new KeyValueList(deliveryPlacesObject);
			} else
			{
				throw new JSONException("d not found");
			}
		} else
		{
			throw new JSONException("JSONObject is null");
		}
	}

	/**
	 * Replaces the whole list, so later default getters and setters work on the new one.
	 */
	public void setEanLokationsNrList(KeyValueList eanLokationsNrList)
	{
		this.eanLokNrs = eanLokationsNrList;
	}

	public KeyValueList getEanLokationsNrList()
	{
		return eanLokNrs;
	}

	public HashMap<String, String> getEanLokationsNumbers()
	{
		return eanLokNrs.getResHashMap();
	}

	public String getDefaultEanLokationsNumber()
	{
		return eanLokNrs.getSelectedKey();
	}

	/**
	 * Changes only the selected key within the current list; the options are untouched.
	 */
	public void setDefaultEanLokationsNumber(String ean)
	{
		eanLokNrs.setSelectedKey(ean);
	}

	public void setDeliveryPlaceList(KeyValueList deliveryPlaceList)
	{
		this.deliveryPlaces = deliveryPlaceList;
	}

	public KeyValueList getDeliveryPlaceList()
	{
		return deliveryPlaces;
	}

	/**
	 * Delegates to whichever list is current, including one set through setDeliveryPlaceList.
	 */
	public HashMap<String, String> getDeliveryPlaces()
	{
		return deliveryPlaces.getResHashMap();
	}

	public String getDefaultDeliveryPlace()
	{
		return deliveryPlaces.getSelectedKey();
	}

	public void setDefaultDeliveryPlace(String deliveryPlace)
	{
		deliveryPlaces.setSelectedKey(deliveryPlace);
	}

}
