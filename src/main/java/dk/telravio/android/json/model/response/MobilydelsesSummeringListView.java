/*
 * Builds the full summary view from a response whose content must sit under a "d" key. It fills
 * three lists in order: filter entries, summary rows and dated groups, each parsed by its own
 * class and kept in array order. Unlike MobilYdelsesListView, a missing wrapper is an error here,
 * not a fallback. Any element that fails to parse aborts the whole construction with the exception
 * it raised, leaving no partly built view.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilydelsesSummeringListView {

	private ArrayList<MobilYdelsesListGroup> Groups = new ArrayList<MobilYdelsesListGroup>();
	private ArrayList<MobilYdelsesSummeringItem> SummaryGroup = new ArrayList<MobilYdelsesSummeringItem>();
	private ArrayList<MobilYdelseSummaringFilter> Filter = new ArrayList<MobilYdelseSummaringFilter>();

	public MobilydelsesSummeringListView(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		// The wrapper is required. When the helper returns null, construction stops with "d not
		// found" before any list is filled.
		JSONObject wrapperObject = LMJsonUtils.getJSONObject(json, "d");
		if (wrapperObject == null) {
			throw new JSONException("d not found");
		}

		JSONArray filters = LMJsonUtils.getJSONArray(wrapperObject, "Filter");
		// One variable j is reused across all three loops. Each element must be a JSON object, or
		// the cast throws ClassCastException.
		JSONObject j = null;
		for (int i = 0; i < filters.length(); i++) {
			j = (JSONObject) filters.get(i);
			// MobilYdelseSummaringFilter would itself unwrap a nested "d" member if an element
			// carried one.
			MobilYdelseSummaringFilter f = new MobilYdelseSummaringFilter(j);
			Filter.add(f);
		}

		JSONArray summaryGroups = LMJsonUtils.getJSONArray(wrapperObject, "SummaryGroup");
		for (int i = 0; i < summaryGroups.length(); i++) {
			j = (JSONObject) summaryGroups.get(i);
			MobilYdelsesSummeringItem sg = new MobilYdelsesSummeringItem(j);
			SummaryGroup.add(sg);
		}
		JSONArray groups = LMJsonUtils.getJSONArray(wrapperObject, "Groups");
		for (int i = 0; i < groups.length(); i++) {
			j = (JSONObject) groups.get(i);
			// Each group parses its own "Ydelser" array, so the summary rows here and the rows
			// inside groups are separate lists.
			MobilYdelsesListGroup g = new MobilYdelsesListGroup(j);
			Groups.add(g);
		}
	}

	public ArrayList<MobilYdelsesListGroup> getGroups() {
		return Groups;
	}

	public void setGroups(ArrayList<MobilYdelsesListGroup> groups) {
		this.Groups = groups;
	}

	public ArrayList<MobilYdelsesSummeringItem> getSummaryGroup() {
		return SummaryGroup;
	}

	public void setSummaryGroup(ArrayList<MobilYdelsesSummeringItem> summaryGroup) {
		this.SummaryGroup = summaryGroup;
	}

	public ArrayList<MobilYdelseSummaringFilter> getFilter() {
		return Filter;
	}

	public void setFilter(ArrayList<MobilYdelseSummaringFilter> filter) {
		this.Filter = filter;
	}
}
