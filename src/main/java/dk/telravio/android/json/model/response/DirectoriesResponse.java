/*
 * Parses a reply of the form {"d": {"MobilKatalogItems": [...]}} into a list of DirectoryEntry
 * objects, one per array element and in array order. The outer constructor checks the envelope and
 * throws JSONException on a null reply or a null "d" or array. It then hands each element to the
 * DirectoryEntry constructor, which reads five fields, each with a fallback value passed to
 * LMJsonUtils.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoriesResponse {

	/**
	 * The list of DirectoryEntries
	 */
	private final ArrayList<DirectoryEntry> directoryEntries;

	/**
	 * @return the list of directory entries
	 */
	public ArrayList<DirectoryEntry> getDirectoryEntries() {
		return directoryEntries;
	}

	public DirectoriesResponse(final JSONObject result) throws JSONException {
		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		if (obj == null) {
			throw new JSONException("d not found");
		}

		JSONArray directoryEntriesArray = LMJsonUtils.getJSONArray(obj, "MobilKatalogItems");
		if (directoryEntriesArray == null) {
			throw new JSONException("MobilKatalogItems not found");
		}

		directoryEntries = new ArrayList<DirectoryEntry>();

		for (int i = 0; i < directoryEntriesArray.length(); i++) {
			// Each element is cast straight to JSONObject, so a non-object element stops parsing
			// with ClassCastException.
			JSONObject directoryEntrieObject = (JSONObject) directoryEntriesArray.get(i);
			directoryEntries.add(new DirectoryEntry(directoryEntrieObject));
		}
	}

	/**
	 * This is a non-static inner class, so every entry holds a reference to its enclosing
	 * DirectoriesResponse and can only be created through one.
	 */
	public class DirectoryEntry {

		/**
		 * PictureUrl
		 */
		private final String pictureUrl;

		/**
		 * Display order
		 */
		private final int displayOrder;

		/**
		 * DirectoryGroup id
		 */
		private final int directoryGroupId;

		/**
		 * Directory id
		 */
		private final int directoryId;

		/**
		 * Name
		 */
		private final String name;

		public String getPictureUrl() {
			return pictureUrl;
		}

		public int getDisplayOrder() {
			return displayOrder;
		}

		public int getDirectoryGroupId() {
			return directoryGroupId;
		}

		public int getDirectoryId() {
			return directoryId;
		}

		public String getName() {
			return name;
		}

		public DirectoryEntry(JSONObject result) throws JSONException {
			if (result == null) {
				throw new JSONException("JSONObject is null");
			}

			pictureUrl = LMJsonUtils.getJSONString(result, "BilledeUrl", "");
			// The three integer fields use -1 as their fallback and the two strings use "", so
			// callers can compare against these values to spot a fallback.
			displayOrder = LMJsonUtils.getJSONInteger(result, "Displayorder", -1);
			directoryGroupId = LMJsonUtils.getJSONInteger(result, "KatalogGruppeId", -1);
			directoryId = LMJsonUtils.getJSONInteger(result, "KatalogId", -1);
			name = LMJsonUtils.getJSONString(result, "Navn", "");
		}

	}

}
