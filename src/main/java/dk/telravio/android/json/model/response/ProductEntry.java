/*
 * Reads one product from a JSON object into a Serializable record, after unwrapping an optional
 * "d" wrapper. The same record serves for list rows and as the base of ProductDetailsResponse.
 * Scalar fields are read key by key, some with an explicit fallback argument. The "Attributter"
 * array becomes name/value pairs and the "Markering" array becomes Marking objects.
 * getMinDeliveryQ chooses between two of the quantities read here. Marking turns its code string
 * into a MarkingType each time it is asked.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEntry implements Serializable {
	private static final long serialVersionUID = 8497510207228495183L;
	/**
	 * Both lists start empty here and are replaced by fresh lists in the constructor, so neither
	 * is null once construction finishes.
	 */
	private ArrayList<Marking> markings = new ArrayList<>();
	private ArrayList<KeyValuePair> attributes = new ArrayList<>();
	private String alternativeProduct;
	private int profit;
	private String pictureUrl;
	private int centralWarehouseInventoryCount;
	private String eanNumber;
	private int factor;
	private double purchasePrice;
	private String lmNumber;
	private String supplier;
	private String supplierUrl;
	private double listPrice;
	private int localWarehouseInventoryCount;
	private float minDelivery;
	private boolean respectMinDelivery;
	private double moq2;
	private String name;
	private String priceUnit;
	private double additional;
	private String typeNumber;
	private String productNumber;
	private String deepLink;
	private String expertiseUrl;

	private String localWarehouse;

	public ProductEntry(JSONObject json) throws JSONException {
		// A null object is reported as a JSONException, so callers catch it the same way as
		// malformed data.
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		if (LMJsonUtils.getJSONObject(json, "d") != null) {
			json = LMJsonUtils.getJSONObject(json, "d");
		}

		// Calls with a third argument pass the fallback value to use. Calls without one, such as
		// those for "Faktor" or "Navn", leave that choice to LMJsonUtils.
		alternativeProduct = LMJsonUtils.getJSONString(json, "AlternativVare", "");

		final JSONArray attributesJSON = LMJsonUtils.getJSONArray(json, "Attributter");
		attributes = new ArrayList<>();
		if (attributesJSON != null) {
			for (int i = 0; i < attributesJSON.length(); i++) {
				// Each element is cast to JSONObject, so a non-object element throws
				// ClassCastException rather than JSONException. The pair key comes from "Navn" and
				// the value from "Value".
				final String attributeKey = LMJsonUtils.getJSONString((JSONObject) attributesJSON.get(i), "Navn");
				final String attributeValue = LMJsonUtils.getJSONString((JSONObject) attributesJSON.get(i), "Value");
				attributes.add(new KeyValuePair(attributeKey, attributeValue));
			}
		}
		profit = LMJsonUtils.getJSONInteger(json, "Avance", 0);
		pictureUrl = LMJsonUtils.getJSONString(json, "BilledeUrl", "");
		centralWarehouseInventoryCount = LMJsonUtils.getJSONInteger(json, "CLLagerTal", 0);
		eanNumber = LMJsonUtils.getJSONString(json, "EanNr", "");
		factor = LMJsonUtils.getJSONInteger(json, "Faktor");
		purchasePrice = LMJsonUtils.getJSONDouble(json, "IndkobsPris");
		lmNumber = LMJsonUtils.getJSONString(json, "LMNr", "");
		supplier = LMJsonUtils.getJSONString(json, "Leverandor", "");
		supplierUrl = LMJsonUtils.getJSONString(json, "LeverandorrUrl");
		listPrice = LMJsonUtils.getJSONDouble(json, "ListePris");
		localWarehouseInventoryCount = LMJsonUtils.getJSONInteger(json, "LokaltLagerTal");
		minDelivery = LMJsonUtils.getJSONFloat(json, "MinLevering");
		// true is passed as the fallback for this flag.
		respectMinDelivery = LMJsonUtils.getJSONBoolean(json, "OverholdMinLevering", true);
		name = LMJsonUtils.getJSONString(json, "Navn");
		priceUnit = LMJsonUtils.getJSONString(json, "PrisEnhed");
		additional = LMJsonUtils.getJSONDouble(json, "Tillaeg");
		typeNumber = LMJsonUtils.getJSONString(json, "TypeNr");
		productNumber = LMJsonUtils.getJSONString(json, "VareNr");

		deepLink = LMJsonUtils.getJSONString(json, "DeepLink");
		expertiseUrl = LMJsonUtils.getJSONString(json, "KompetanceUrl");
		localWarehouse = LMJsonUtils.getJSONString(json, "LokalAfdelingNavn");

		moq2 = LMJsonUtils.getJSONDouble(json, "MinimumsSalgMOQ2");

		// Markings are read last. As with media files, a non-object element makes getJSONObject(i)
		// throw, and the whole entry fails.
		JSONArray marketingArray = LMJsonUtils.getJSONArray(json, "Markering");
		markings = new ArrayList<>();
		if (marketingArray != null) {
			for (int i = 0; i < marketingArray.length(); i++) {
				JSONObject jmarking = marketingArray.getJSONObject(i);
				markings.add(new Marking(jmarking));
			}
		}
	}

	/**
	 * Returns moq2 whenever it is not exactly zero, otherwise minDelivery widened to double. For
	 * example, moq2 12 and minDelivery 5 gives 12, while moq2 0 and minDelivery 5 gives 5.0. A
	 * negative moq2 also wins, because only zero falls through.
	 */
	public double getMinDeliveryQ() {
		if (getMoq2() != 0) {
			return getMoq2();
		}
		return getMinDelivery();
	}

	/**
	 * Returns the stored list, not a copy, so callers can change this entry's markings.
	 */
	public ArrayList<Marking> getMarkings() {
		return markings;
	}

	public List<KeyValuePair> getAttributes() {
		return attributes;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public String getExpertiseUrl() {
		return expertiseUrl;
	}

	public String getSupplierUrl() {
		return supplierUrl;
	}

	public String getAlternativeProduct() {
		return alternativeProduct;
	}

	public int getProfit() {
		return profit;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getCentralWarehouseInventoryCount() {
		return centralWarehouseInventoryCount;
	}

	public String getEanNumber() {
		return eanNumber;
	}

	public int getFactor() {
		return factor;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public String getLmNumber() {
		return lmNumber;
	}

	public String getSupplier() {
		return supplier;
	}

	public double getListPrice() {
		return listPrice;
	}

	public int getLocalWarehouseInventoryCount() {
		return localWarehouseInventoryCount;
	}

	public float getMinDelivery() {
		return minDelivery;
	}

	public boolean respectMinDelivery() {
		return respectMinDelivery;
	}

	public double getMoq2() {
		return moq2;
	}

	public String getName() {
		return name;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public double getAdditional() {
		return additional;
	}

	public String getTypeNumber() {
		return typeNumber;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getLocalWarehouse() {
		return localWarehouse;
	}

	public static class Marking implements Serializable {
		private static final long serialVersionUID = 1L;
		private String description;
		private String marking;
		private String pictureUrl;
		private int priority;

		/**
		 * Leaves every field at null or zero.
		 */
		public Marking() {
		}

		public Marking(int key, String value, String markingsImage, String markingsDescription, int priority) {
			this.description = value;
			this.marking = markingsImage;
			this.pictureUrl = markingsDescription;
			this.priority = priority;
		}

		public Marking(JSONObject json) throws JSONException {
			description = LMJsonUtils.getJSONString(json, "MakreringsBeskrivelse");
			marking = LMJsonUtils.getJSONString(json, "Markering");
			pictureUrl = LMJsonUtils.getJSONString(json, "MarkeringsBilledeUrl");
			priority = LMJsonUtils.getJSONInteger(json, "MarkeringsPrioritet", 0);
		}

		public String getDescription() {
			return description;
		}

		public String getMarking() {
			return marking;
		}

		/**
		 * Recomputes the type from the stored code on every call instead of keeping it.
		 */
		public MarkingType getMarkingType() {
			return MarkingType.fromString(marking);
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public int getPriority() {
			return priority;
		}

		public static enum MarkingType {
			O, C, F, F1000, CE, S, UNKNOWN;

			/**
			 * valueOf needs an exact, case-sensitive constant name. "F1000" gives F1000, while
			 * "f1000", any other code, or null gives UNKNOWN. The NullPointerException that null
			 * causes is caught by the same handler.
			 */
			public static MarkingType fromString(String s) {
				try {
					return valueOf(s);
				} catch (Exception e) {
					return UNKNOWN;
				}
			}
		}

	}
}
