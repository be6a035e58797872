/*
 * Holds the settings of one order as plain mutable state: the account, order type, references,
 * store and delivery place, the delivery address and contact, a remark, a GUID, an EAN location
 * number, the delivery date and a delivery charge. The constructor fills every field except the
 * delivery charge, and each field then has a matching getter and setter that read or overwrite it
 * directly.
 */
package dk.telravio.android.fwk.model;

public class OrderSettingsBase {

	private String account;
	private String orderType;
	private String reference;
	private String storenr;
	private String deliveryPlaceNr;
	private String deliveryTo;
	private String address1;
	private String address2;
	private String zipcode;
	private String cityName;
	private String remark;
	private String orderGuid;
	private String country;
	private String eanLokNr;
	private String deliverydate;
	private String accountString;
	private String personReference;
	private String phoneNumber;
	/**
	 * The only non-string field and the only one the constructor leaves out, so it reads 0.0 until
	 * setDeliveryCharge is called.
	 */
	private double deliveryCharge;

	/**
	 * Constructor
	 */
	public OrderSettingsBase(String account, String orderType, String reference, String storenr,
			String deliveryPlaceNr, String deliveryTo, String address1, String address2, String zipcode,
			String cityName, String remark, String orderGuid, String country, String eanLokNr, String deliverydate,
			String accountString, String personReference, String phoneNumber) {
		super();
		// Each argument is stored exactly as given, with no checks or trimming, so a null or empty
		// argument comes back unchanged from the matching getter.
		this.account = account;
		this.orderType = orderType;
		this.reference = reference;
		this.storenr = storenr;
		this.deliveryPlaceNr = deliveryPlaceNr;
		this.deliveryTo = deliveryTo;
		this.address1 = address1;
		this.address2 = address2;
		this.zipcode = zipcode;
		this.cityName = cityName;
		this.remark = remark;
		this.orderGuid = orderGuid;
		this.country = country;
		this.eanLokNr = eanLokNr;
		this.deliverydate = deliverydate;
		this.accountString = accountString;
		this.personReference = personReference;
		this.phoneNumber = phoneNumber;
	}

	public String getAccount() {
		return account;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getReference() {
		return reference;
	}

	public String getStorenr() {
		return storenr;
	}

	public String getDeliveryPlaceNr() {
		return deliveryPlaceNr;
	}

	public String getDeliveryTo() {
		return deliveryTo;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRemark() {
		return remark;
	}

	public String getOrderGuid() {
		return orderGuid;
	}

	public String getCountry() {
		return country;
	}

	public String getEanLokNr() {
		return eanLokNr;
	}

	/**
	 * The date is kept as a string and is never parsed here, so its format is whatever the caller
	 * passed in.
	 */
	public String getDeliverydate() {
		return deliverydate;
	}

	public String getAccountString() {
		return accountString;
	}

	public String getPersonReference() {
		return personReference;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public double getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setStorenr(String storenr) {
		this.storenr = storenr;
	}

	public void setDeliveryPlaceNr(String deliveryPlaceNr) {
		this.deliveryPlaceNr = deliveryPlaceNr;
	}

	public void setDeliveryTo(String deliveryTo) {
		this.deliveryTo = deliveryTo;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOrderGuid(String orderGuid) {
		this.orderGuid = orderGuid;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEanLokNr(String eanLokNr) {
		this.eanLokNr = eanLokNr;
	}

	public void setDeliverydate(String deliverydate) {
		this.deliverydate = deliverydate;
	}

	public void setAccountString(String accountString) {
		this.accountString = accountString;
	}

	public void setPersonReference(String personReference) {
		this.personReference = personReference;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * This is the only way to give the delivery charge a value other than its default of 0.0.
	 */
	public void setDeliveryCharge(double deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

}
