/*
 * Holds one scanned product's id, two item numbers, description, image URL and discontinued flag.
 * The no-argument constructor keeps the field defaults, and MobilScannerProductsView returns such
 * an item when an id is not found. The JSON constructor reads every field directly from the given
 * object, without a "d" unwrap.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilScannerProductInfoItem {	
	private int Id = 0;
	private String LMnr = "";
	private String EANnr = "";
	/**
	 * Default description for the placeholder item returned on a failed lookup; the JSON
	 * constructor overwrites it.
	 */
	private String Varebetegnelse = "Ikke fundet";
	private String ImageUrl = "";
	private boolean Nedlagt = false;
	
	public MobilScannerProductInfoItem(){
		
	}
	
	/**
	 * Expects the bare product object, as found in each element of the "Products" array, and
	 * throws JSONException for null before reading anything.
	 */
	public MobilScannerProductInfoItem(JSONObject json) throws JSONException
	{		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}	
		this.Id =  LMJsonUtils.getJSONInteger(json, 	"Id");  
		this.LMnr =  LMJsonUtils.getJSONString(json, 	"LMnr");  
		this.EANnr =  LMJsonUtils.getJSONString(json, 	"EANnr");  
		this.Varebetegnelse =  LMJsonUtils.getJSONString(json, 	"Varebetegnelse");  
		this.ImageUrl =  LMJsonUtils.getJSONString(json, 	"ImageUrl");  
		this.Nedlagt =  LMJsonUtils.getJSONBoolean(json, 	"Nedlagt", false);  
	}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getLMnr() {
		return LMnr;
	}
	public void setLMnr(String lMnr) {
		LMnr = lMnr;
	}
	public String getEANnr() {
		return EANnr;
	}
	public void setEANnr(String eANnr) {
		EANnr = eANnr;
	}
	public String getVarebetegnelse() {
		return Varebetegnelse;
	}
	public void setVarebetegnelse(String varebetegnelse) {
		Varebetegnelse = varebetegnelse;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public boolean isNedlagt() {
		return Nedlagt;
	}
	public void setNedlagt(boolean nedlagt) {
		Nedlagt = nedlagt;
	}
}
