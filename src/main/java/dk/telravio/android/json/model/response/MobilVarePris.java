/*
 * Holds one item's price record, filled once by the constructor from a JSON object. It covers
 * account and item numbers, tax, list, discount, campaign, outlet and best prices, units of
 * measure with their factors, delivery-unit prices and a segment number. It also holds two nested
 * lists, price steps and order units, each parsed by its own class. After construction the fields
 * are only read through getters, since the class has no setters. The price-step getter reorders
 * its stored list before returning it, so callers see that order rather than the JSON order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilVarePris {

	private String KontoNr = null;
	private String LmNr = null;
	private String[] LmNumbers = null;
	private double Tax = 0.0;
	private double DiscountPrice = 0.0;
	private double ListPrice = 0.0;
	private String PriceUom = null;
	private String SalesUom = null;
	private double SalesUomFactor = 0.0;
	private double PrisStk = 0.0;
	private boolean IsCampaign = false;
	private boolean IsOutlet = false;
	private boolean IsFormel1000 = false;
	private double KampagnePris = 0.0;
	private double OutLetPrice = 0.0;
	private double BestPrice = 0.0;
	private List<MobilPrisTrinInfo> PricesSteps = null;
	private List<MobilOrderUnit> OrderUnits = null;
	private double DeliveryUomFactor = 0.0;
	private String DeliveryUom = null;
	private double DiscountPriceDeliveryUnit = 0.0;
	private double ListPriceDeliveryUnit = 0.0;
	private int ProduktSegment = 0;
	
	
	public static enum PriceEnum {
		Intet, El, VVS, VVT, SAAL, BEFAESTIGELSE, FORMEL1000
	}

	/**
	 * A null argument raises JSONException at once. Every other field comes from the helper calls
	 * below, in the order written, and any exception thrown midway aborts the whole record.
	 */
	public MobilVarePris(JSONObject json) throws JSONException {
		if (json == null) {
			throw new JSONException("JSONObject is null");
		}

		KontoNr = LMJsonUtils.getJSONString(json, "KontoNr");
		LmNr = LMJsonUtils.getJSONString(json, "LmNr");
		JSONArray numbers = LMJsonUtils.getJSONArray(json, "LmNumbers");

		// LmNumbers stays null when the helper returns no array, so callers of getLmNumbers must
		// handle null. Otherwise the array has exactly one slot per JSON element.
		if (numbers != null) {
			LmNumbers = new String[numbers.length()];
			for (int i = 0; i < numbers.length(); i++) {
				// The cast requires each element to be a JSON string. Any other type raises
				// ClassCastException and stops construction.
				LmNumbers[i] = (String) numbers.get(i);
			}
		}

		Tax = LMJsonUtils.getJSONDouble(json, "Tax");
		DiscountPrice = LMJsonUtils.getJSONDouble(json, "DiscountPrice");
		ListPrice = LMJsonUtils.getJSONDouble(json, "ListPrice");
		PriceUom = LMJsonUtils.getJSONString(json, "PriceUom");
		SalesUom = LMJsonUtils.getJSONString(json, "SalesUom");
		SalesUomFactor = LMJsonUtils.getJSONDouble(json, "SalesUomFactor");
		PrisStk = LMJsonUtils.getJSONDouble(json, "PrisStk");
		// All three flags pass false to the helper as their default, unlike the filter class,
		// whose flags default to true.
		IsCampaign = LMJsonUtils.getJSONBoolean(json, "IsCampain", false);
		IsOutlet = LMJsonUtils.getJSONBoolean(json, "IsOutlet", false);
		IsFormel1000 = LMJsonUtils.getJSONBoolean(json, "IsFormel1000", false);
		KampagnePris = LMJsonUtils.getJSONDouble(json, "KampagnePris");
		OutLetPrice = LMJsonUtils.getJSONDouble(json, "OutLetPrice");
		BestPrice = LMJsonUtils.getJSONDouble(json, "BestPrice");

		PricesSteps = new ArrayList<MobilPrisTrinInfo>();
		JSONArray pricesSteps = LMJsonUtils.getJSONArray(json, "PricesSteps");
		JSONObject step = null;
		// Each element must be a JSON object, or the cast throws ClassCastException. A
		// JSONException from the MobilPrisTrinInfo constructor propagates and aborts this record.
		for (int i = 0; i < pricesSteps.length(); i++) {
			step = (JSONObject) pricesSteps.get(i);
			PricesSteps.add(new MobilPrisTrinInfo(step));
		}

		OrderUnits = new ArrayList<MobilOrderUnit>();
		JSONArray orderUnits = LMJsonUtils.getJSONArray(json, "OrderUnits");
		JSONObject unit = null;
		// Order units follow the same pattern as price steps and keep the order of the JSON array.
		for (int i = 0; i < orderUnits.length(); i++) {
			unit = (JSONObject) orderUnits.get(i);
			OrderUnits.add(new MobilOrderUnit(unit));
		}

		DeliveryUomFactor = LMJsonUtils.getJSONDouble(json, "DeliveryUomFactor");
		DeliveryUom = LMJsonUtils.getJSONString(json, "DeliveryUom");
		DiscountPriceDeliveryUnit = LMJsonUtils.getJSONDouble(json, "DiscountPriceDeliveryUnit");
		ListPriceDeliveryUnit = LMJsonUtils.getJSONDouble(json, "ListPriceDeliveryUnit");
		ProduktSegment = LMJsonUtils.getJSONInteger(json, "ProduktSegment");
	}

	public String getKontoNr() {
		return KontoNr;
	}

	public String getLmNr() {
		return LmNr;
	}

	public String[] getLmNumbers() {
		return LmNumbers;
	}

	public double getTax() {
		return Tax;
	}

	public double getDiscountPrice() {
		return DiscountPrice;
	}

	public double getListPrice() {
		return ListPrice;
	}

	public String getPriceUom() {
		return PriceUom;
	}

	public String getSalesUom() {
		return SalesUom;
	}

	public double getSalesUomFactor() {
		return SalesUomFactor;
	}

	public double getPrisStk() {
		return PrisStk;
	}

	public boolean isCampaign() {
		return IsCampaign;
	}

	public boolean isOutlet() {
		return IsOutlet;
	}

	public boolean isFormel1000() {
		return IsFormel1000;
	}

	public double getKampagnePris() {
		return KampagnePris;
	}

	public double getOutLetPrice() {
		return OutLetPrice;
	}

	public double getBestPrice() {
		return BestPrice;
	}

	public List<MobilOrderUnit> getOrderUnits() {
		return OrderUnits;
	}

	public double getDeliveryUomFactor() {
		return DeliveryUomFactor;
	}

	public String getDeliveryUom() {
		return DeliveryUom;
	}

	public double getDiscountPriceDeliveryUnit() {
		return DiscountPriceDeliveryUnit;
	}

	public double getListPriceDeliveryUnit() {
		return ListPriceDeliveryUnit;
	}

	/**
	 * Sorts the stored list itself rather than a copy on every call, then returns that same list.
	 * A caller's changes to it therefore affect this object. Comparing rhs to lhs reverses the
	 * natural Double order, so prices 5.0, 12.5 and 8.0 come out as 12.5, 8.0, 5.0.
	 */
	public List<MobilPrisTrinInfo> getPricesSteps() {
		// sort PricesSteps descending by Price
		Collections.sort(PricesSteps, new Comparator<MobilPrisTrinInfo>() {
			@Override
			public int compare(MobilPrisTrinInfo lhs, MobilPrisTrinInfo rhs) {
				return new Double(rhs.getPrice()).compareTo(lhs.getPrice());
			}
		});

		return PricesSteps;
	}

}
