/*
 * Parses {"d": {"Item": [...]}} into a list of FavouriteList objects and maps two integer codes in
 * each list onto enums. The outer constructor checks the envelope and builds one FavouriteList per
 * element. Each FavouriteList passes its "Type" and "Tilgaengelighed" codes to
 * FavouriteListType.createFromString and Accessability.createFromString. Both lookups scan the
 * enum constants for a matching code and throw RuntimeException when none matches, so one unknown
 * code aborts the whole response.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesResponse {

	/**
	 * The list of Favourite Lists
	 */
	private final List<FavouriteList> favouriteLists;

	public List<FavouriteList> getFavourites() {
		return favouriteLists;
	}

	public FavouritesResponse(final JSONObject result) throws JSONException {
		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		if (obj == null) {
			throw new JSONException("d not found");
		}

		JSONArray favouriteListsArray = LMJsonUtils.getJSONArray(obj, "Item");
		if (favouriteListsArray == null) {
			throw new JSONException("Item not found");
		}

		favouriteLists = new ArrayList<FavouriteList>();

		for (int i = 0; i < favouriteListsArray.length(); i++) {
			JSONObject favouriteListObject = (JSONObject) favouriteListsArray.get(i);
			favouriteLists.add(new FavouriteList(favouriteListObject));
		}
	}

	/**
	 * Static nested and Serializable, so a list can be stored or passed on without an enclosing
	 * FavouritesResponse.
	 */
	public static class FavouriteList implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The favourite list id
		 */
		private int id;

		/**
		 * name
		 */
		private String name;

		/**
		 * Should the list be visible on the mobile device
		 */
		private boolean showOnMobileDevice;

		/**
		 * Number of items in the List
		 */
		private int numberOfItems;

		/**
		 * the Type of Favourite List
		 */
		private FavouriteListType type;

		/**
		 * allowed to Add or remove items from List
		 */
		private boolean allowChanges;

		/**
		 * the user who created the list
		 */
		private String createdBy;

		/**
		 * Accessability of the Favouriteitem, private, Publicreadwrite or publicread
		 */
		private Accessability accessability;

		/**
		 * "Id", "AntalVarer", "Type" and "Tilgaengelighed" are read with the two-argument getter,
		 * which has no fallback. The name, mobile visibility and change flags fall back to "",
		 * true and true.
		 */
		public FavouriteList(JSONObject result) throws JSONException {
			id = LMJsonUtils.getJSONInteger(result, "Id");
			name = LMJsonUtils.getJSONString(result, "Navn", "");
			showOnMobileDevice = LMJsonUtils.getJSONBoolean(result, "VisMobil", true);
			numberOfItems = LMJsonUtils.getJSONInteger(result, "AntalVarer");
			int typeInt = LMJsonUtils.getJSONInteger(result, "Type");
			// A code that matches no constant, for example 50, throws RuntimeException. That is
			// not a JSONException, so it is not caught by callers that only catch JSONException.
			type = FavouriteListType.createFromString(typeInt);
			allowChanges = LMJsonUtils.getJSONBoolean(result, "AllowChanges", true);
			createdBy = LMJsonUtils.getJSONString(result, "OprettetAf", "");
			int accessabilityInt = LMJsonUtils.getJSONInteger(result, "Tilgaengelighed");
			accessability = Accessability.createFromString(accessabilityInt);
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the showOnMobileDevice
		 */
		public boolean isShowOnMobileDevice() {
			return showOnMobileDevice;
		}

		/**
		 * @return the numberOfItems
		 */
		public int getNumberOfItems() {
			return numberOfItems;
		}

		/**
		 * @return the type
		 */
		public FavouriteListType getType() {
			return type;
		}

		/**
		 * @return the allowChanges
		 */
		public boolean isAllowChanges() {
			return allowChanges;
		}

		/**
		 * @return the createdBy
		 */
		public String getCreatedBy() {
			return createdBy;
		}

		/**
		 * @return the accessability
		 */
		public Accessability getAccessability() {
			return accessability;
		}
	}

	/**
	 * Each constant carries the integer code found in the JSON. createFromString matches on that
	 * code rather than the ordinal, so codes can have gaps, such as 10 to 100.
	 */
	public enum FavouriteListType {
		Favourite(0), // An listtype set at 0 is an favoriteList
		Konk(10),
		Advantage(100), CustomerItems(150), CustomerItemNumbers(200), ;

		private int code;

		private FavouriteListType(int code) {
			this.code = code;
		}

		/**
		 * Linear scan over values(): for 150 it returns CustomerItems. For an unlisted value it
		 * throws RuntimeException naming the enum class and the value.
		 */
		static FavouriteListType createFromString(int value) {

			FavouriteListType listtype = null;

			FavouriteListType[] types = FavouriteListType.values();
			for (FavouriteListType type : types) {
				if (type.code == value) {
					listtype = type;
					break;
				}
			}

			if (listtype == null) {
				throw new RuntimeException(String.format(
						"Got an unknown value for %s: %s",
						FavouriteListType.class, value));
			}
			return listtype;
		}
	}

	/**
	 * Codes 0, 10 and 20 map to Privat, PublicReadOnly and PublicReadWrite. Lookup works as in
	 * FavouriteListType.createFromString.
	 */
	public enum Accessability {
		Privat(0), PublicReadOnly(10), PublicReadWrite(20);

		private int code;

		private Accessability(int code) {
			this.code = code;
		}

		static Accessability createFromString(int value) {

			Accessability accessability = null;

			Accessability[] types = Accessability.values();
			for (Accessability type : types) {
				if (type.code == value) {
					accessability = type;
					break;
				}
			}

			if (accessability == null) {
				throw new RuntimeException(String.format(
						"Got an unknown value for %s: %s",
						Accessability.class, value));
			}

			return accessability;
		}
	}
}
