/*
 * Parses the account delivery places reply. The "d" object must exist, and each entry of its
 * "KontoLevstedList" becomes a DeliveryPlaceArrayItem with an account number, a default place id
 * and the places listed under "MobilLevStedListe". Each place becomes a DeliveryPlaceItem with
 * address, contact and flag fields. Both item types are inner classes, so every instance belongs
 * to an enclosing response. Every field has a setter, so parsed values can be replaced afterwards.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredDeliveryPlacesResponse {

	/**
	 * Starts empty, so the no-argument constructor gives an empty list rather than null. The JSON
	 * constructor appends to this same list.
	 */
	private ArrayList<DeliveryPlaceArrayItem> accountDeliveryPlaceArray = new ArrayList<>();

	/**
	 * Leaves the list empty; content can be supplied later through setAccountDeliveryPlaceArray.
	 */
	public RegisteredDeliveryPlacesResponse() {
	}

	public RegisteredDeliveryPlacesResponse(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject d = LMJsonUtils.getJSONObject(json, "d");
		if (d == null) {
			throw new JSONException("d not found");
		}

		final JSONArray array = LMJsonUtils.getJSONArray(d, "KontoLevstedList");
		for (int i = 0; i < array.length(); i++) {
			final JSONObject jsonObject = array.getJSONObject(i);
			accountDeliveryPlaceArray.add(new DeliveryPlaceArrayItem(jsonObject));
		}
	}

	public ArrayList<DeliveryPlaceArrayItem> getAccountDeliveryPlaceArray() {
		return accountDeliveryPlaceArray;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up here.
	 */
	public void setAccountDeliveryPlaceArray(ArrayList<DeliveryPlaceArrayItem> accountDeliveryPlaceArray) {
		this.accountDeliveryPlaceArray = accountDeliveryPlaceArray;
	}

	/**
	 * A non-static inner class: creating one needs an enclosing RegisteredDeliveryPlacesResponse.
	 * The parsing constructor supplies it implicitly, while code elsewhere must write response.new
	 * DeliveryPlaceArrayItem(...).
	 */
	public class DeliveryPlaceArrayItem {

		private String account = null;

		private String defaultDeliveryPlaceId = null;

		private ArrayList<DeliveryPlaceItem> DeliveryPlaceArray = new ArrayList<>();

		/**
		 * Stores the given list as is. Passing null makes getDeliveryPlaceArray return null.
		 */
		public DeliveryPlaceArrayItem(String account, String defaultDeliveryPlaceId, ArrayList<DeliveryPlaceItem> deliveryPlaceArray) {
			this.account = account;
			this.defaultDeliveryPlaceId = defaultDeliveryPlaceId;
			DeliveryPlaceArray = deliveryPlaceArray;
		}

		/**
		 * Appends to the list made by the field initializer, so places keep their JSON order.
		 */
		public DeliveryPlaceArrayItem(JSONObject json) throws JSONException {
			account = LMJsonUtils.getJSONString(json, "Kontonr");
			defaultDeliveryPlaceId = LMJsonUtils.getJSONString(json, "StandardLeveringsstedId");

			final JSONArray array = LMJsonUtils.getJSONArray(json, "MobilLevStedListe");
			for (int i = 0; i < array.length(); i++) {
				final JSONObject jsonObject = array.getJSONObject(i);
				// DeliveryPlaceItem is also an inner class of the response, so this call reuses
				// the response that encloses the current item.
				DeliveryPlaceArray.add(new DeliveryPlaceItem(jsonObject));
			}
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getDefaultDeliveryPlaceId() {
			return defaultDeliveryPlaceId;
		}

		public void setDefaultDeliveryPlaceId(String defaultDeliveryPlaceId) {
			this.defaultDeliveryPlaceId = defaultDeliveryPlaceId;
		}

		public ArrayList<DeliveryPlaceItem> getDeliveryPlaceArray() {
			return DeliveryPlaceArray;
		}

		public void setDeliveryPlaceArray(ArrayList<DeliveryPlaceItem> deliveryPlaceArray) {
			DeliveryPlaceArray = deliveryPlaceArray;
		}
	}

	/**
	 * Its only constructor takes a JSONObject, so every place is built from parsed data and only
	 * changed later through setters.
	 */
	public class DeliveryPlaceItem {
		private String address1 = null;
		private String address2 = null;
		private String zipcode = null;
		private String cityName = null;
		private String country = null;
		private String deliveryFab = null;
		private String deliveryPlaceNr = null;
		private String deliveryPlaceItemId = null;
		private String placeName = null;
		private String placeType = null;
		private String cellPhoneNumber = null;
		private String phoneNumber = null;
		/**
		 * accepted and nightDelivery keep the integers read from "Godkendt" and "NatLevering",
		 * with no conversion to boolean.
		 */
		private int accepted;
		private int nightDelivery;
		/**
		 * userId and isStore are public and also have accessors, so they can be changed either
		 * directly or through setters.
		 */
		public String userId;
		public Boolean isStore;

		public DeliveryPlaceItem(JSONObject json) throws JSONException {
			address1 = LMJsonUtils.getJSONString(json, "Adr1");
			address2 = LMJsonUtils.getJSONString(json, "Adr2");
			zipcode = LMJsonUtils.getJSONString(json, "PostNr");
			cityName = LMJsonUtils.getJSONString(json, "ByNavn");
			country = LMJsonUtils.getJSONString(json, "Land");
			deliveryFab = LMJsonUtils.getJSONString(json, "Levfab");
			deliveryPlaceNr = LMJsonUtils.getJSONString(json, "AdrNr");
			deliveryPlaceItemId = LMJsonUtils.getJSONString(json, "Id");
			placeName = LMJsonUtils.getJSONString(json, "StedNavn");
			placeType = LMJsonUtils.getJSONString(json, "StedType");
			cellPhoneNumber = LMJsonUtils.getJSONString(json, "MobilNr");
			phoneNumber = LMJsonUtils.getJSONString(json, "TelefonNr");
			accepted = LMJsonUtils.getJSONInteger(json, "Godkendt");
			nightDelivery = LMJsonUtils.getJSONInteger(json, "NatLevering");
			userId = LMJsonUtils.getJSONString(json, "BrugerId");
			// false is the fallback for "ErAfdeling". isStore is a boxed Boolean, so setIsStore
			// can store null, and getIsStore then returns null.
			isStore = LMJsonUtils.getJSONBoolean(json, "ErAfdeling", false);
		}

		public String getAddress1() {
			return address1;
		}

		public void setAddress1(String address1) {
			this.address1 = address1;
		}

		public String getAddress2() {
			return address2;
		}

		public void setAddress2(String address2) {
			this.address2 = address2;
		}

		public String getZipcode() {
			return zipcode;
		}

		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getDeliveryFab() {
			return deliveryFab;
		}

		public void setDeliveryFab(String deliveryFab) {
			this.deliveryFab = deliveryFab;
		}

		public String getDeliveryPlaceNr() {
			return deliveryPlaceNr;
		}

		/**
		 * Whatever the parameter name, this sets the place number read from "AdrNr".
		 */
		public void setDeliveryPlaceNr(String accNr) {
			this.deliveryPlaceNr = accNr;
		}

		public String getDeliveryPlaceItemId() {
			return deliveryPlaceItemId;
		}

		public void setDeliveryPlaceItemId(String deliveryPlaceItemId) {
			this.deliveryPlaceItemId = deliveryPlaceItemId;
		}

		public String getPlaceName() {
			return placeName;
		}

		public void setPlaceName(String placeName) {
			this.placeName = placeName;
		}

		public String getPlaceType() {
			return placeType;
		}

		public void setPlaceType(String placeType) {
			this.placeType = placeType;
		}

		public String getCellPhoneNumber() {
			return cellPhoneNumber;
		}

		public void setCellPhoneNumber(String cellPhoneNumber) {
			this.cellPhoneNumber = cellPhoneNumber;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public int getAccepted() {
			return accepted;
		}

		public void setAccepted(int accepted) {
			this.accepted = accepted;
		}

		public int getNightDelivery() {
			return nightDelivery;
		}

		public void setNightDelivery(int nightDelivery) {
			this.nightDelivery = nightDelivery;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public Boolean getIsStore() {
			return isStore;
		}

		public void setIsStore(Boolean isStore) {
			this.isStore = isStore;
		}
	}

}
