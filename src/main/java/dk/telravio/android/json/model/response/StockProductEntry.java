/*
 * One stock line of a product list: it extends ProductEntry with stock-line ids, min/max levels,
 * stock on hand, location, last refill and description, all read from the same JSON object. Unlike
 * the response classes, every field has a setter, so the entry can be edited after parsing. The
 * parent constructor parses jProduct before this class checks it for null.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StockProductEntry extends ProductEntry
{

	private static final long serialVersionUID = 5809829247997586034L;
	/**
	 * Field names follow the JSON keys they are read from, capitals included.
	 */
	private int Id;
	private int Lagerid;
	private int Linienr;
	private int LinieType;
	/**
	 * Min and Max are doubles, read from the "Min" and "Max" keys.
	 */
	private double Min;
	private double Max;
	private double Beholdning;
	private String Lokation;
	private String SidstOpfyldt;
	private String Beskrivelse;

	public StockProductEntry(JSONObject jProduct) throws JSONException
	{
		// The super call must come first in Java, so ProductEntry handles jProduct before the null
		// check.
		super(jProduct);
        if(jProduct != null) {
			Id = LMJsonUtils.getJSONInteger(jProduct, "Id");
            Lagerid = LMJsonUtils.getJSONInteger(jProduct, "Lagerid");
			Linienr = LMJsonUtils.getJSONInteger(jProduct, "Linienr");
	    	LinieType = LMJsonUtils.getJSONInteger(jProduct, "LinieType");
			Min = LMJsonUtils.getJSONDouble(jProduct, "Min");
			Max = LMJsonUtils.getJSONDouble(jProduct, "Max");
			Beholdning = LMJsonUtils.getJSONDouble(jProduct, "Beholdning");
			Lokation = LMJsonUtils.getJSONString(jProduct, "Lokation");
			SidstOpfyldt = LMJsonUtils.getJSONString(jProduct, "SidstOpfyldt");
			Beskrivelse = LMJsonUtils.getJSONString(jProduct, "Beskrivelse");
			
		}
		else {
			// Only reached for a null object; the fields are not final here, so this branch would
			// not be required to assign them.
			throw new JSONException("JSONObject is null");
		}
	}

	public int getLagerid()
	{
		return Lagerid;
	}

	/**
	 * Setters only change this object; nothing here sends the change anywhere.
	 */
	public void setLagerid(int lagerid)
	{
		Lagerid = lagerid;
	}
	
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public int getLinienr() {
    	return Linienr;
    }

    public void setLinienr(int linienr)
    {
      	this.Linienr = linienr;
    }
    
    public int getLinieType() {
    	return LinieType;
    }

    public void setLinieType(int linietype)
    {
      	this.LinieType = linietype;
    }
    
    public double getMin() {
    	return Min;
    }

    public void setMin(double min)
    {
      	this.Min = min;
    }
    
    public double getMax() {
    	return Max;
    }

    public void setMax(double max)
    {
      	this.Max = max;
    }
    
    public double getBeholdning() {
    	return Beholdning;
    }

    /**
     * Sets the stock-on-hand value that was first read from "Beholdning".
     */
    public void setBeholdning(double beholdning)
    {
      	this.Beholdning = beholdning;
    }
    
    public String getLokation() {
        return Lokation;
    }

    public void setLokation(String lokation) {
        this.Lokation = lokation;
    }
    
    public String getSidstOpfyldt() {
        return SidstOpfyldt;
    }

    public void setSidstOpfyldt(String sidstOpfyldt) {
        this.SidstOpfyldt = sidstOpfyldt;
    }
    
    public String getBeskrivelse() {
        return Beskrivelse;
    }

    public void setBeskrivelse(String beskrivelse) {
        this.Beskrivelse = beskrivelse;
    }


}
