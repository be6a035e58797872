/*
 * Extends OrderSettingsBase with key/value option lists (deliveryPlaces, eanLocations, stores) and
 * maps (accounts, orderTypes), plus a hint for the reference field. The constructor copies every
 * value from an existing base object through the superclass constructor. It then sets the delivery
 * charge separately, since that value is not among the superclass constructor's arguments.
 * Instances are shared through the ApplicationState singleton: SaveToApplicationState hands this
 * object to it, and GetFromApplicationState returns what ApplicationState currently holds.
 */
package dk.telravio.android.fwk.model;

import dk.telravio.android.fwk.ApplicationState;

import java.util.HashMap;

public class OrderSettings extends OrderSettingsBase{

	private KeyValueList deliveryPlaces;
	private KeyValueList eanLocations;
	private HashMap<String,String> accounts;
	private KeyValueList stores;
	private HashMap<String,String> orderTypes;
	private String referenceMaskHint;

	public String getReferenceMaskHint() {
		return referenceMaskHint;
	}

	public void setReferenceMaskHint(String referenceMaskHint) {
		this.referenceMaskHint = referenceMaskHint;
	}

	public KeyValueList getStores() {
		return stores;
	}

	public void setStores(KeyValueList stores) {
		this.stores = stores;
	}

	public HashMap<String, String> getOrderTypes() {
		return orderTypes;
	}

	public void setOrderTypes(HashMap<String, String> orderTypes) {
		this.orderTypes = orderTypes;
	}

	public HashMap<String, String> getAccounts() {
		return accounts;
	}

	public void setAccounts(HashMap<String, String> accounts) {
		this.accounts = accounts;
	}

	public KeyValueList getDeliveryPlaces() {
		return deliveryPlaces;
	}

	public void setDeliveryPlaces(KeyValueList deliveryPlaces) {
		this.deliveryPlaces = deliveryPlaces;
	}

	public KeyValueList getEanLocations() {
		return eanLocations;
	}

	public void setEanLocations(KeyValueList eanLocations) {
		this.eanLocations = eanLocations;
	}

	/**
	 * Values from base are copied at construction, so later changes to base are not reflected. The
	 * option lists and maps are stored as the same objects the caller passed, not copies.
	 */
	public OrderSettings(OrderSettingsBase base, KeyValueList deliveryPlaces, KeyValueList eanLocations,
						 HashMap<String,String> accounts, KeyValueList stores,
						 HashMap<String,String> orderTypes, String hint) {
		super(base.getAccount(), base.getOrderType(), base.getReference(), base.getStorenr(), base.getDeliveryPlaceNr(), base.getDeliveryTo(),
				base.getAddress1(), base.getAddress2(), base.getZipcode(), base.getCityName(), base.getRemark(), base.getOrderGuid(), base.getCountry(),
				base.getEanLokNr(), base.getDeliverydate(), base.getAccountString(), base.getPersonReference(), base.getPhoneNumber());
		setDeliveryCharge(base.getDeliveryCharge());

		this.deliveryPlaces = deliveryPlaces;
		this.eanLocations = eanLocations;
		this.accounts = accounts;
		this.stores = stores;
		this.orderTypes = orderTypes;
		this.referenceMaskHint = hint;
	}

	public void SaveToApplicationState() {
		ApplicationState.getInstance().setOrderSettings(this);
	}

	public static OrderSettings GetFromApplicationState() {
		return ApplicationState.getInstance().getOrderSettings();
	}

}
