/*
 * Parses a product lookup reply whose body must sit under "d". It reads the status code and
 * message and turns each "Products" element into a MobilScannerProductInfoItem, in array order.
 * getIds and getMobilScannerProductInfoItemOnId then search that list, so setProducts changes what
 * both return.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilScannerProductsView  {
	private ArrayList<MobilScannerProductInfoItem> Products;
	private int StatusCode = 0;
	private String StatusMessage = "";
	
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
	public MobilScannerProductsView(JSONObject json) throws JSONException
	{
		Products = new ArrayList<MobilScannerProductInfoItem>();
		
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		
		// A missing "d" member is an error here instead of a fallback to the outer object.
		if (d == null){
			throw new JSONException("JSONObject d is null");
		}
		
		this.StatusCode = LMJsonUtils.getJSONInteger(d, 	"StatusCode");  
		this.StatusMessage = LMJsonUtils.getJSONString(d, 	"StatusMessage");  
		
		JSONArray productArray = LMJsonUtils.getJSONArray(d, "Products");		

		for (int i = 0; i < productArray.length(); i++) {	  
			// A non-object element makes the cast throw ClassCastException rather than
			// JSONException.
			JSONObject productMeta = (JSONObject) productArray.get(i); 

			MobilScannerProductInfoItem item = new MobilScannerProductInfoItem(productMeta);
			Products.add(item);
		}		
	}
	public ArrayList<MobilScannerProductInfoItem> getProducts() {
		return Products;
	}
	/**
	 * Returns a new list of the product ids in list order, keeping duplicates; an empty product
	 * list gives an empty list.
	 */
	public ArrayList<Integer> getIds(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		for (MobilScannerProductInfoItem p : this.Products) {	  
			ids.add(p.getId());
		}
		
		return ids;
	}
	
	/**
	 * Linear search that returns the first product with a matching id, so with duplicate ids the
	 * earlier one wins. With no match it returns a fresh default item (id 0, description "Ikke
	 * fundet") rather than null.
	 */
	public MobilScannerProductInfoItem getMobilScannerProductInfoItemOnId(int id){		
		for (MobilScannerProductInfoItem p : this.Products) {	  
			if(p.getId()==id){
				return p;
			}
		}
		
		return new MobilScannerProductInfoItem();
	}
	
	public void setProducts(ArrayList<MobilScannerProductInfoItem> products) {
		Products = products;
	}
	
	

}
