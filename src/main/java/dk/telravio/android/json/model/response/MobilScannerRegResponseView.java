/*
 * Parses the reply to a scanner registration, whose body must be under "d". From it the status
 * code and message are read, and each "MobilScannerRegLines" element becomes a
 * MobilScannerRegline, in array order. Each line carries its own status code and message, separate
 * from the reply-level ones.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilScannerRegResponseView  implements Serializable  {
	private static final long serialVersionUID = -4137336737843768011L;
	private int StatusCode = 0;
	private String StatusMessage = "";
	private ArrayList<MobilScannerRegline> MobilScannerRegLines;
	
	public int getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}
	public String getStatusMessage() {
		return StatusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}
	public ArrayList<MobilScannerRegline> getMobilScannerRegLines() {
		return MobilScannerRegLines;
	}
	public void setMobilScannerRegLines(
			ArrayList<MobilScannerRegline> mobilScannerRegLines) {
		MobilScannerRegLines = mobilScannerRegLines;
	}
	public MobilScannerRegResponseView(JSONObject json) throws JSONException
	{
		// The list is created before any check, so a constructed object starts with a non-null
		// list that only setMobilScannerRegLines replaces.
		this.MobilScannerRegLines = new ArrayList<MobilScannerRegline>();
		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		
		// A reply without "d" fails construction with JSONException instead of using the outer
		// object.
		if (d == null){
			throw new JSONException("JSONObject d is null");
		}
		
		this.StatusCode = LMJsonUtils.getJSONInteger(d, 	"StatusCode");  
		this.StatusMessage = LMJsonUtils.getJSONString(d, 	"StatusMessage");  
		
		JSONArray ScanArray = LMJsonUtils.getJSONArray(d, "MobilScannerRegLines");		

		for (int i = 0; i < ScanArray.length(); i++) {	  
			// Each element must be a JSON object; otherwise the cast throws ClassCastException.
			JSONObject ScannerRegLineMeta = (JSONObject) ScanArray.get(i); 

			MobilScannerRegline item = new MobilScannerRegline(ScannerRegLineMeta);
			MobilScannerRegLines.add(item);
		}		
	}
}
