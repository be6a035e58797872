/*
 * Reads a unit description from JSON: two unit strings, a factor, a minimum delivery and a nested
 * "DisplayText" message object parsed by the inner StatusMessage class.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilOrderUnit {

	private String BaseUom;
	/**
	 * A non-static inner class, so each StatusMessage belongs to an enclosing MobilOrderUnit. The
	 * constructor below creates it through the current instance.
	 */
	public class StatusMessage {
		// "DisplayText":{"MessageCode":0,"Message":"Message","MessageLevel":0}
		private int    Messagecode;	// MessageCode
		private String Message;
		private int    MessageLevel;

		public StatusMessage(JSONObject input) throws JSONException {
			// A null object leaves Messagecode and MessageLevel at 0 and Message at null, without
			// throwing.
			if (input == null) {
				// nothing to read - just return
				return;
			}

			Messagecode  = LMJsonUtils.getJSONInteger(input,"MessageCode");
			Message      = LMJsonUtils.getJSONString(input,"Message");
			MessageLevel = LMJsonUtils.getJSONInteger(input,"MessageLevel");
		}

        public int getMessagecode() {   return Messagecode;  }
		public String getMessage() { return Message;  }
		public int getMessageLevel() { return MessageLevel; }
	}
	
	
	
	private StatusMessage DisplayText;
	private String Uom;
	private double Factor;
	private double MinDelivery;
	

	public MobilOrderUnit(JSONObject input) throws JSONException {
		
		BaseUom = LMJsonUtils.getJSONString(input,"BaseUom");
		// DisplayText is built even when the lookup yields null, and then holds a StatusMessage
		// with default values.
		DisplayText = new StatusMessage(LMJsonUtils.getJSONObject(input, "DisplayText"));
		Uom = LMJsonUtils.getJSONString(input,"Uom");
        Factor = LMJsonUtils.getJSONDouble(input,"Factor");
        MinDelivery = LMJsonUtils.getJSONDouble(input,"MinDelivery");
		
	}

	public String getBaseUom() {
		return BaseUom;
	}
	public String getUom() {
		return Uom;
	}
	public double getFactor() {
		return Factor;
	}
	public double getMinDelivery() {
		return MinDelivery;
	}
	
}
