/*
 * Spinner filter helpers. One copies a string list into an array, optionally with a blank first
 * entry, and the other selects a spinner item by its text.
 */
package dk.telravio.android.fwk;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class LMFilterUtils {

	public static String[] stringArrayListToStringArray(ArrayList<String> list, boolean addEmtyFirstRow) {
		// With the flag set, the array is one longer and every item shifts up by one, e.g. [a, b]
		// becomes ["", a, b].
		String[] array = new String[list.size() + (addEmtyFirstRow ? 1 : 0)];
		int I=0;
		for (I = 0; I < list.size(); I++) {
			array[I + (addEmtyFirstRow ? 1 : 0)] = list.get(I);
		}
		if(addEmtyFirstRow) {
			array[0] = "";
		}
		return array;
	}

	public static void setSelected(Spinner spinner, String value) {
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
	}

}
