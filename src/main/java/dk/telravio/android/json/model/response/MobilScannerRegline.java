/*
 * Holds one registered scanner line: item number, amount, id and the line's own status code and
 * message, all read straight from the given object without a "d" unwrap.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilScannerRegline implements Serializable {
	private static final long serialVersionUID = 7608570343142799096L;
	/**
	 * These initializers apply only until the constructor body runs, which overwrites every field
	 * with what the helper returns.
	 */
	private String VareNr="";
	/**
	 * Read with getJSONDouble, so fractional quantities such as 2.5 are kept.
	 */
	private double Amount;
	private int Id;
	private int StatusCode = 0;
	private String StatusMessage = "";
	
	/**
	 * Rejects null up front so that every helper call receives an object.
	 */
	public MobilScannerRegline(JSONObject json) throws JSONException
	{
		if (json == null){
			throw new JSONException("JSONObject is null");
		}	
		this.Id =  LMJsonUtils.getJSONInteger(json, 	"Id");  
		this.Amount =  LMJsonUtils.getJSONDouble(json, 	"Amount");  
		this.VareNr =  LMJsonUtils.getJSONString(json, 	"VareNr");  
		this.StatusCode =  LMJsonUtils.getJSONInteger(json, 	"StatusCode");  
		this.StatusMessage =  LMJsonUtils.getJSONString(json, 	"StatusMessage");  
	}
	
	public String getVareNr() {
		return VareNr;
	}
	public void setVareNr(String vareNr) {
		VareNr = vareNr;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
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
}
