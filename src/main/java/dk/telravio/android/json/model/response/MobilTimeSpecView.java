/*
 * Holds one time specification entry for a work sheet. It carries a work-sheet id, job and
 * customer text, a description, a quantity, a sort label, start and end dates kept as strings, an
 * importance flag, a case number, a status type and an administrative job number. The constructor
 * rejects null and reads from a "d" member when one is present, otherwise from the object itself.
 * It copies every value through LMJsonUtils, with no further checks in this class.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilTimeSpecView {
	private int ArbejdsseddelId;
	private String JobNavn;
	private String Kunde;
	private String Beskrivelse;
	/**
	 * A double, so fractional quantities such as 7.5 are kept.
	 */
	private double Antal;
	private String SortDatoLabel;
	/**
	 * Start and end dates stay as the strings the helper returns; nothing here parses them, so
	 * comparing or ordering them is up to callers.
	 */
	private String StartDate;
	private String SlutDate;
	private boolean Vigtigt;
	private String Sagsnr;
	/**
	 * Kept as the raw integer from the reply.
	 */
	private int StatusType;
	private String AdmJobnr;
	

	public MobilTimeSpecView(JSONObject json) throws JSONException
	{
		if (json == null){
			throw new JSONException("JSONObject is null");
		}
		
		// Elements handed over by MobilTimeSpecListView may be wrapped in "d" or bare; both parse
		// the same way.
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		
		if(d!=null){
			json = d;
		}

		ArbejdsseddelId =  LMJsonUtils.getJSONInteger(json, 	"ArbejdsseddelId");  
		JobNavn =  LMJsonUtils.getJSONString(json, 	"JobNavn");  
		Kunde =  LMJsonUtils.getJSONString(json, 	"Kunde"); 
		
		Beskrivelse =  LMJsonUtils.getJSONString(json, 	"Beskrivelse");                
		Antal =  LMJsonUtils.getJSONDouble(json, "Antal");                 
		SortDatoLabel =  LMJsonUtils.getJSONString(json, "SortDatoLabel"); 
		StartDate =  LMJsonUtils.getJSONString(json, "StartDate");                

		SlutDate = LMJsonUtils.getJSONString(json, "SlutDate"); 

		
		Vigtigt = LMJsonUtils.getJSONBoolean(json, "Vigtigt", false);  
		
		Sagsnr =  LMJsonUtils.getJSONString(json, "Sagsnr");                 
		StatusType =  LMJsonUtils.getJSONInteger(json, "StatusType"); 
		AdmJobnr= LMJsonUtils.getJSONString(json, "AdmJobnr");
	}

	public int getArbejdsseddelId() {
		return ArbejdsseddelId;
	}

	public void setArbejdsseddelId(int arbejdsseddelId) {
		ArbejdsseddelId = arbejdsseddelId;
	}

	public String getJobNavn() {
		return JobNavn;
	}

	public void setJobNavn(String jobNavn) {
		JobNavn = jobNavn;
	}

	public String getKunde() {
		return Kunde;
	}

	public void setKunde(String kunde) {
		Kunde = kunde;
	}

	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		Beskrivelse = beskrivelse;
	}

	public double getAntal() {
		return Antal;
	}

	public void setAntal(double antal) {
		Antal = antal;
	}

	public String getSortDatoLabel() {
		return SortDatoLabel;
	}

	public void setSortDatoLabel(String sortDatoLabel) {
		SortDatoLabel = sortDatoLabel;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getSlutDate() {
		return SlutDate;
	}

	public void setSlutDate(String slutDate) {
		SlutDate = slutDate;
	}

	public boolean isVigtigt() {
		return Vigtigt;
	}

	public void setVigtigt(boolean vigtigt) {
		Vigtigt = vigtigt;
	}

	public String getSagsnr() {
		return Sagsnr;
	}

	public void setSagsnr(String sagsnr) {
		Sagsnr = sagsnr;
	}

	public int getStatusType() {
		return StatusType;
	}

	public void setStatusType(int statusType) {
		StatusType = statusType;
	}

	public String getAdmJobnr() {
		return AdmJobnr;
	}

	public void setAdmJobnr(String admJobnr) {
		AdmJobnr = admJobnr;
	}
}
