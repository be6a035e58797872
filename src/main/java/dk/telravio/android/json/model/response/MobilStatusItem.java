/*
 * Holds one status entry: a message, a name and an integer value, read directly from the given
 * object without a "d" unwrap. It is serializable, and the setters can change its fields.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilStatusItem implements Serializable {
	private static final long serialVersionUID = 2069813049875021135L;
	private String StatusBesked;
	private String StatusNavn;
	private int StatusValue;
	
	/**
	 * Throws JSONException for a null object before any field is read.
	 */
	public MobilStatusItem(JSONObject json) throws JSONException
	{
		if (json == null){
			throw new JSONException("JSONObject is null");
		}	
		
		this.StatusBesked =  LMJsonUtils.getJSONString(json, 	"StatusBesked");  
		this.StatusNavn =  LMJsonUtils.getJSONString(json, 	"StatusNavn");  
		this.StatusValue =  LMJsonUtils.getJSONInteger(json, 	"StatusValue");  
	}
	
	public String getStatusBesked() {
		return StatusBesked;
	}
	public void setStatusBesked(String statusBesked) {
		StatusBesked = statusBesked;
	}
	public String getStatusNavn() {
		return StatusNavn;
	}
	public void setStatusNavn(String statusNavn) {
		StatusNavn = statusNavn;
	}
	public int getStatusValue() {
		return StatusValue;
	}
	public void setStatusValue(int statusValue) {
		StatusValue = statusValue;
	}

}
