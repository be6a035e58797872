/*
 * Holds one opening-hours row for a department number: a display text, opening and closing times
 * kept as strings, and a display-order enum. The JSON constructor fills the four strings with ""
 * as fallback. It converts the integer "DisplayOrder" through
 * LMEnumUtils.DisplayOrderOpeningHours.getOpeningHoursEnumFromInt. The no-argument constructor
 * keeps the field initialisers, so an empty instance has "" strings and UNKNOWN order.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilAfdelingOpeningHoursView implements Serializable {

	private static final long serialVersionUID = -614068138180932335L;

	private String Afdnr = "";
	private String DisplayText = "";
	private String OpeningHour = "";
	private String ClosingHour = "";
	private LMEnumUtils.DisplayOrderOpeningHours DisplayOrder = LMEnumUtils.DisplayOrderOpeningHours.UNKNOWN;

	public MobilAfdelingOpeningHoursView() {
	}

	public MobilAfdelingOpeningHoursView(JSONObject jsonobj) throws JSONException {

		this.Afdnr = LMJsonUtils.getJSONString(jsonobj, "Afdnr", "");
		this.DisplayText = LMJsonUtils.getJSONString(jsonobj, "DisplayText", "");
		this.OpeningHour = LMJsonUtils.getJSONString(jsonobj, "OpeningHour", "");
		this.ClosingHour = LMJsonUtils.getJSONString(jsonobj, "ClosingHour", "");

		// "DisplayOrder" is read without a fallback, unlike the four strings above it.
		int displayOrderInt = LMJsonUtils.getJSONInteger(jsonobj, "DisplayOrder");
		this.DisplayOrder = LMEnumUtils.DisplayOrderOpeningHours.getOpeningHoursEnumFromInt(displayOrderInt);

	}

	/**
	 * @return Gets afdelings nr
	 */
	public String getAfdnr() {
		return Afdnr;
	}

	/**
	 * @return Gets the DisplayText
	 */
	public String getDisplayText() {
		return DisplayText;
	}

	/**
	 * @return Gets the OpeningHour
	 */
	public String getOpeningHour() {
		return OpeningHour;
	}

	/**
	 * @return Gets the Closinghour
	 */
	public String getClosingHour() {
		return ClosingHour;
	}

	/**
	 * @return Gets the OpeningHour DisplayOrder
	 */
	public LMEnumUtils.DisplayOrderOpeningHours getDisplayOrder() {
		return DisplayOrder;
	}
}
