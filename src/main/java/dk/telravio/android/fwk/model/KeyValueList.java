/*
 * Holds key-to-display-value pairs in a HashMap together with one selected key. It can be built
 * from a JSON object whose "KeyValuePairList" array supplies the pairs and whose "SelectedKey"
 * names the selection. The map keeps no order, and the selected key need not be one of its keys.
 */
package dk.telravio.android.fwk.model;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueList implements Serializable
{

	private static final long	serialVersionUID	= 2432301108697059572L;
	private HashMap<String, String> resHashMap;
	private String selectedKey;

	public KeyValueList() {
		resHashMap = new HashMap<>();
	}

	public KeyValueList(JSONObject jsonObject) throws JSONException {

		// Rejects null as a JSONException, the type callers of this constructor already handle.
		if(jsonObject==null) throw new JSONException("JSONObject is null");
		selectedKey = LMJsonUtils.getJSONString(jsonObject, "SelectedKey", "");
		JSONArray jsonArray = LMJsonUtils.getJSONArray(jsonObject, "KeyValuePairList");

		resHashMap = new HashMap<>();

		for(int i=0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String key = LMJsonUtils.getJSONString(obj, "Key");
			String value = LMJsonUtils.getJSONString(obj, "DisplayValue");
			// A repeated Key keeps the last DisplayValue read.
			resHashMap.put(key, value);
		}
	}

	public String getSelectedKey() {
		return this.selectedKey;
	}
	/**
	 * Returns null when the selected key is not in the map.
	 */
	public String getSelectedValue() { return getResHashMap().get(getSelectedKey()); }
	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}

	public HashMap<String, String> getResHashMap() {
		return resHashMap;
	}

	public void addToList(String key, String value){
		resHashMap.put(key, value);
	}

	public void removeFromList(String key) {
		resHashMap.remove(key);
	}

	public boolean containsKey(String key) { return resHashMap.containsKey(key); }

}
