/*
 * Parses a user's configuration under "d": permission and display flags, user id, name, mobile
 * number and a set of KeyValueList choices such as accounts, stores, delivery places, stock and
 * margin type. Each getter for a choice list delegates to its KeyValueList, which holds both the
 * options and a selected key. The setDefault... methods change only that selected key. Delivery
 * places and EAN location numbers can also be swapped wholesale through setters. Missing input or
 * a missing "d" throws JSONException.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValueList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;



public class UserConfigResponse {

	/**
	 * Selected-key values that getDefaultAvanceType maps to enum constants.
	 */
	private static final String AVANCE_TYPE_AVANCE = "0";
	private static final String AVANCE_TYPE_ADDITIONAL = "1";

	private final boolean isStaff;
	private final boolean mayPlaceOrder;
	private final boolean mayPlaceDeals;
	private final boolean showPurchasingPrice;
	private final boolean showListPrice;
	private final String referenceMaskHint;
	private final boolean mandatoryReference;
	private final boolean createWorkNote;
	private final boolean showWorkNotes;
	private final int userId;
	private final String userName;
	private final String mobileNumber;
	private final KeyValueList accounts;
	private final KeyValueList stores;
	/**
	 * Not final, unlike most lists, because setDeliveryPlaces can replace it after parsing.
	 */
	private KeyValueList deliveryPlaces;
	private final KeyValueList productNumberTypes;
	/**
	 * Not final for the same reason: setEanLokationsNumbers can replace it.
	 */
	private KeyValueList eanLokNrs;
	private final KeyValueList orderTypes;
	private final KeyValueList avances;
	private final KeyValueList stdStocks;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }



    public UserConfigResponse(JSONObject jObject) throws JSONException {
		if (jObject != null) {
			JSONObject d = LMJsonUtils.getJSONObject(jObject, "d");
			if (d != null) {
				// Every flag falls back to false when the key is absent, so a missing permission
				// counts as not granted.
				isStaff = LMJsonUtils.getJSONBoolean(d, "IsPersonale",false);
				mayPlaceOrder = LMJsonUtils.getJSONBoolean(d, "AfgivOrdre",false);
				mayPlaceDeals = LMJsonUtils.getJSONBoolean(d, "AfgivTilbud",false);
				showPurchasingPrice = LMJsonUtils.getJSONBoolean(d, "VisIndkoebsPris",false);
				showListPrice = LMJsonUtils.getJSONBoolean(d, "VisListePris",false);
				referenceMaskHint = LMJsonUtils.getJSONString(d, "ReferenceMaskeHint");
				mandatoryReference = LMJsonUtils.getJSONBoolean(d, "TvungenReference",false);
				createWorkNote = LMJsonUtils.getJSONBoolean(d, "OpretArbejdssedler",false);
				showWorkNotes = LMJsonUtils.getJSONBoolean(d, "VisArbejdsseddel",false);
                // No fallback is passed for the id, name or mobile number, so their values on a
                // missing key depend on LMJsonUtils.
                userId = LMJsonUtils.getJSONInteger(d, "BrugerId");
                userName = LMJsonUtils.getJSONString(d, "BrugerNavn");
				mobileNumber = LMJsonUtils.getJSONString(d, "MobilNr");
				// The key is read as "SdtKonto", spelled as it stands, unlike the other "Std"
				// keys.
				JSONObject standardAccount = LMJsonUtils.getJSONObject(d, "SdtKonto");
				// Each choice object is wrapped as it is; what happens when the key is missing is
				// decided by the KeyValueList constructor.
				accounts = new KeyValueList(standardAccount);
				JSONObject storeObject = LMJsonUtils.getJSONObject(d, "StdAfdeling");
				stores = new KeyValueList(storeObject);
				JSONObject deliveryPlacesObject = LMJsonUtils.getJSONObject(d, "StdLevSted");
				deliveryPlaces = new KeyValueList(deliveryPlacesObject);
				JSONObject productNoTypeObject = LMJsonUtils.getJSONObject(d, "VareNrType");
				productNumberTypes = new KeyValueList(productNoTypeObject);
				JSONObject eanLokationsNrObject = LMJsonUtils.getJSONObject(d, "StdEanLokationsNr");
				eanLokNrs = new KeyValueList(eanLokationsNrObject);
				JSONObject orderTypeObject = LMJsonUtils.getJSONObject(d, "StdOrdreType");
				orderTypes = new KeyValueList(orderTypeObject);
				JSONObject avanceObject = LMJsonUtils.getJSONObject(d, "AvanceType");
				avances = new KeyValueList(avanceObject);
				JSONObject stdLagerObject = LMJsonUtils.getJSONObject(d, "StdLager");
				stdStocks = new KeyValueList(stdLagerObject);
			} else {
				throw new JSONException("d not found");
			}
		} else {
			throw new JSONException("JSONObject is null");
		}
	}

	/**
	 * Returns the map built by KeyValueList; it is the same for every list below.
	 */
	public HashMap<String, String> getAccounts() {
		return accounts.getResHashMap();
	}

	public String getDefaultAccountKey() {
		return accounts.getSelectedKey();
	}

    public String getDefaultAccountValue() {
        return accounts.getSelectedValue();
    }

    /**
     * Changes only the selected key inside the existing list; the options stay as parsed.
     */
    public void setDefaultAccountKey(String selectedKey) {
        accounts.setSelectedKey(selectedKey);
    }

    public HashMap<String, String> getStores() {
		return stores.getResHashMap();
	}

    public KeyValueList getStoresKeyValueList(){
        return stores;
    }

	public String getDefaultDeliveryStoreKey() {
		return stores.getSelectedKey();
	}

    public String getDefaultDeliveryStoreValue() {
        return stores.getSelectedValue();
    }

    public void setDefaultDeliveryStoreKey(String selectedKey) {
        stores.setSelectedKey(selectedKey);
    }

	public HashMap<String, String> getDeliveryPlaces() {
		return deliveryPlaces.getResHashMap();
	}

    public KeyValueList getDeliveryPlacesKeyValueList() {
        return deliveryPlaces;
    }

	public String getDefaultDeliveryPlaceKey() {
		return deliveryPlaces.getSelectedKey();
	}

	public String getDefaultDeliveryPlaceValue() {
        return deliveryPlaces.getSelectedValue();
    }

    public void setDefaultDeliveryPlaceKey(String selectedKey) {
        deliveryPlaces.setSelectedKey(selectedKey);
    }

    /**
     * Replaces the whole list object, so later default getters and setters work on the new list.
     */
    public void setDeliveryPlaces(KeyValueList deliveryPlaces) {
        this.deliveryPlaces = deliveryPlaces;
    }

    public HashMap<String, String> getProductNumberTypes() {
        return productNumberTypes.getResHashMap();
	}

	public String getDefaultProductNumberTypeKey() {
		return productNumberTypes.getSelectedKey();
	}

    public String getDefaultProductNumberTypeValue() {
        return productNumberTypes.getSelectedValue();
    }

    public void setDefaultProductNumberTypeKey(String selectedKey) {
        productNumberTypes.setSelectedKey(selectedKey);
    }

    public KeyValueList getEanLokationsNumbersKeyValueList()
	{
		return eanLokNrs;
	}

	public HashMap<String, String> getEanLokationsNumbers() {
        return eanLokNrs.getResHashMap();
	}

	public String getDefaultEanLokationsNumberKey() {
		return eanLokNrs.getSelectedKey();
	}

	public String getDefaultEanLokationsNumberValue() {
        return eanLokNrs.getSelectedValue();
    }

    public void setDefaultEanLokationsNumberKey(String selectedKey) {
        eanLokNrs.setSelectedKey(selectedKey);
    }

    /**
     * Accepts a list with the same type as UserDropDownValuesResponse.getEanLokationsNrList
     * returns.
     */
    public void setEanLokationsNumbers(KeyValueList eanLokNrs)
    {
        this.eanLokNrs = eanLokNrs;
    }

    public HashMap<String, String> getOrderTypes() {
        return orderTypes.getResHashMap();
	}

	public String getDefaultOrderTypeKey() {
		return orderTypes.getSelectedKey();
	}

    public String getDefaultOrderTypeValue() {
        return orderTypes.getSelectedValue();
    }

    public void setDefaultOrderTypeKey(String selectedKey) {
        orderTypes.setSelectedKey(selectedKey);
    }

	public HashMap<String, String> getAvanceTypes() {
        return avances.getResHashMap();
	}

	/**
	 * Compares the constant against the key, so a null selection gives UNKNOWN without a
	 * NullPointerException; e.g. "1" gives ADDITIONAL, "0" gives AVANCE, "2" gives UNKNOWN.
	 */
	public AvanceType getDefaultAvanceType() {
        if (AVANCE_TYPE_ADDITIONAL.equals(avances.getSelectedKey())) {
            return AvanceType.ADDITIONAL;
        }
        else if (AVANCE_TYPE_AVANCE.equals(avances.getSelectedKey())) {
            return AvanceType.AVANCE;
        }
        else { return AvanceType.UNKNOWN; }
    }

	public String getDefaultAvanceTypeKey() {
		return avances.getSelectedKey();
	}

    public String getDefaultAvanceTypeValue() {
        return avances.getSelectedValue();
    }
    
    public void setDefaultAvanceTypeKey(String selectedKey) {
        avances.setSelectedKey(selectedKey);
    }

	public HashMap<String, String> getStdStocks() {
        return stdStocks.getResHashMap();
	}

    public KeyValueList getStdStocksKeyValueList() {
        return stdStocks;
    }

	public String getDefaultStdStockKey()
	{
        return stdStocks.getSelectedKey();
	}

    public String getDefaultStdStockValue() {
        return stdStocks.getSelectedValue();
    }

    public void setDefaultStdStockKey(String selectedKey) {
        stdStocks.setSelectedKey(selectedKey);
    }


    /**
     * These getters keep the JSON key names while the fields use English names; each returns the
     * value parsed in the constructor.
     */
    public boolean getIsPersonale() {
        return isStaff;
    }

    public boolean getAfgivOrdre() {
        return mayPlaceOrder;
    }

    public boolean getAfgivTilbud() {
        return mayPlaceDeals;
    }

    public boolean getVisIndkoebsPris() {
        return showPurchasingPrice;
    }

    public boolean getVisListePris() {
        return showListPrice;
    }

    public boolean getTvungenReference() {
        return mandatoryReference;
    }

    public String getReferenceMaskeHint() {
        return referenceMaskHint;
    }

    public boolean isShowWorkNotes() {
        return showWorkNotes;
    }

    public boolean isCreateWorkNote() {
        return createWorkNote;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * UNKNOWN covers any selected key other than "0" or "1".
     */
    public enum AvanceType {
        AVANCE,
        ADDITIONAL,
        UNKNOWN
    }
}
