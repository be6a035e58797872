/*
 * Fills support-library ListPreferences from a key-to-label map and looks up keys and values in
 * such maps. fillListPreference orders the entries by label through sortByValue, shows and selects
 * the label of the selected key, and disables the preference when the map is empty.
 */
package dk.telravio.android.fwk;

import android.support.v7.preference.ListPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMPreferenceUtils {
	public static void fillListPreference(HashMap<String, String> values, String selectedKey, ListPreference listPreference) {
		CharSequence[] entries = new CharSequence[values.size()];
		CharSequence[] entryValues = new CharSequence[values.size()];

		int indx = 0;
		// Keys come back ordered by their labels, so entries[i] and entryValues[i] stay paired;
		// for example, {"b":"Apple","a":"Pear"} gives entryValues ["b","a"] and entries
		// ["Apple","Pear"].
		List<String> keys = sortByValue(values);
		for (String key : keys) {
			entryValues[indx] = key;
			entries[indx] = values.get(key);
			indx++;
		}
		
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entryValues); 

		// Only a key with a non-null label is selected; otherwise the summary shows the fixed
		// "Ingen valgt" text and the current value is left untouched.
		if (values.get(selectedKey) != null) {
			listPreference.setSummary(values.get(selectedKey));
			listPreference.setValueIndex(listPreference.findIndexOfValue(selectedKey));			
		} else {
			listPreference.setSummary("Ingen valgt");
		}
		
		listPreference.setEnabled(values.size() != 0);
	}

	/**
	 * Returns the keys sorted by the natural order of their values, with null-valued keys last;
	 * values that are not Comparable compare as equal, and because Collections.sort is stable they
	 * keep their key-set order.
	 */
	public static List sortByValue(final Map map) {
	    List<String> list = new ArrayList();
	    list.addAll(map.keySet());
	     
	    Collections.sort(list,new Comparator() {       
	        public int compare(Object o1, Object o2) {
	            Object v1 = map.get(o1);
	            Object v2 = map.get(o2);

	            // Missing values sort after present ones
	            if (v1 == null) {
	                return v2 != null ? 1 : 0;
	            }
	            if (v2 == null) {
	                return -1;
	            }
	            if (v1 instanceof Comparable) {
	                return ((Comparable) v1).compareTo(v2);
	            }
	            return 0;
	        }
	    });
	    return list;
	}
	
	/**
	 * Get the key value from the entry.
	 *
	 * @param value
	 * @param hashMap
	 * @return String
	 */
	public static String getKeyFromValue(String value, HashMap<String, String> hashMap)
	{
		// Linear scan over the entries; with duplicate labels, whichever key HashMap iteration
		// meets first wins. Returns "" when no value matches.
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}

		return "";
	}

	/**
	 * Get the value from the key.
	 *
	 * @param key
	 * @param hashMap
	 * @return String
	 */
	public static String getValueFromKey(String key, HashMap<String, String> hashMap)
	{
		// Scans for the key and returns "" instead of null when it is absent.
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			if (entry.getKey().equals(key)) {
				return entry.getValue();
			}
		}
		return "";
	}
}
