/*
 * Parses {"d": {"MobilKatalogGruppeItems": [...]}} into an ordered list of DirectoryGroupsEntry
 * objects. The constructor throws JSONException on a null reply or when "d" or the array comes
 * back null, then builds one entry per array element. Each entry copies eleven fields from its
 * JSON object, with -1 as the fallback for integers, "" for strings and false for the sub-group
 * flag. All entry fields are final, so entries are read-only once built.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryGroupsResponse {

	/**
	 * The list of DirectoryGroupsEntries
	 */
	private final ArrayList<DirectoryGroupsEntry> directoryGroupsEntries;

	/**
	 * @return the list of directory entries
	 */
	public ArrayList<DirectoryGroupsEntry> getDirectoryGroupsEntries() {
		return directoryGroupsEntries;
	}

	public DirectoryGroupsResponse(final JSONObject result) throws JSONException {
		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		if (obj == null) {
			throw new JSONException("d not found");
		}

		JSONArray directoryGroupsEntriesArray = LMJsonUtils.getJSONArray(obj, "MobilKatalogGruppeItems");
		if (directoryGroupsEntriesArray == null) {
			throw new JSONException("MobilKatalogGruppeItems not found");
		}

		directoryGroupsEntries = new ArrayList<DirectoryGroupsEntry>();

		for (int i = 0; i < directoryGroupsEntriesArray.length(); i++) {
			// Elements are cast directly to JSONObject, so one non-object element throws
			// ClassCastException and no response is built.
			JSONObject directoryEntrieObject = (JSONObject) directoryGroupsEntriesArray.get(i);
			directoryGroupsEntries.add(new DirectoryGroupsEntry(directoryEntrieObject));
		}
	}

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing
	 * DirectoryGroupsResponse.
	 */
	public class DirectoryGroupsEntry {

		/**
		 * Number of products
		 */
		private final int numberOfProducts;

		/**
		 * Inherited from
		 */
		private final int inheritedFrom;

		/**
		 * Description
		 */
		private final String description;

		/**
		 * Drilldown picture url
		 */
		private final String pictureUrl;

		/**
		 * Directory group id
		 */
		private final int directoryGroupId;

		/**
		 * Directory id
		 */
		private final int directoryId;

		/**
		 * Logical id
		 */
		private final int logicalId;

		/**
		 * Name
		 */
		private final String name;

		/**
		 * Parent id
		 */
		private final int parentId;

		/**
		 * Product support
		 */
		private final String productSupport;

		/**
		 * True if this group has any sub groups
		 */
		private final boolean hasSubGroups;

		/**
		 * Only a null object throws here. Every field is read through LMJsonUtils with an explicit
		 * fallback, so no single field check can reject the entry.
		 */
		public DirectoryGroupsEntry(final JSONObject result) throws JSONException {
			if (result == null) {
				throw new JSONException("JSONObject is null");
			}

			numberOfProducts = LMJsonUtils.getJSONInteger(result, "AntalVarer", -1);
			inheritedFrom = LMJsonUtils.getJSONInteger(result, "ArvetFra", -1);
			description = LMJsonUtils.getJSONString(result, "Beskrivelse", "");
			pictureUrl = LMJsonUtils.getJSONString(result, "DrillDownBilledeUrl", "");
			directoryGroupId = LMJsonUtils.getJSONInteger(result, "KatalogGruppeId", -1);
			directoryId = LMJsonUtils.getJSONInteger(result, "KatalogId", -1);
			logicalId = LMJsonUtils.getJSONInteger(result, "LogiskId", -1);
			name = LMJsonUtils.getJSONString(result, "Navn", "");
			parentId = LMJsonUtils.getJSONInteger(result, "ParentId", -1);
			productSupport = LMJsonUtils.getJSONString(result, "ProductSupport", "");
			// The flag falls back to false, so the entry is treated as having no sub groups when
			// "HarUndergrupper" yields no value.
			hasSubGroups = LMJsonUtils.getJSONBoolean(result, "HarUndergrupper", false);
		}

		public int getNumberOfProducts() {
			return numberOfProducts;
		}

		public int getInheritedFrom() {
			return inheritedFrom;
		}

		public String getDescription() {
			return description;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public int getDirectoryGroupId() {
			return directoryGroupId;
		}

		public int getDirectoryId() {
			return directoryId;
		}

		public int getLogicalId() {
			return logicalId;
		}

		public String getName() {
			return name;
		}

		public int getParentId() {
			return parentId;
		}

		public String getProductSupport() {
			return productSupport;
		}

		public boolean hasSubGroups() {
			return hasSubGroups;
		}
	}
}
