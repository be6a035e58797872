/*
 * Builds a serializable header record for one form from a JSON object: its id, work-sheet id,
 * status, name, filled and total line counts and an editability flag. The constructor rejects
 * null, unwraps an optional "d" member, then copies each value through LMJsonUtils. The setters
 * let callers change any field afterwards.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilSKSSkemaHovedView implements Serializable {
	private static final long serialVersionUID = -5172963114917872412L;
	private int id;
	private int arbejdsseddelId;
	private int status;
	private String navn;
	private int antalUdfyldteLinier;	
	private int antalLinier;
	private boolean readonly;
	
	
	public MobilSKSSkemaHovedView(JSONObject json) throws JSONException
	{
		if (json == null){
			throw new JSONException("JSONObject is null");
		}	
		
		// When the object has a "d" member, the fields are read from inside it, otherwise from the
		// object itself, so wrapped and bare form objects parse the same way.
		JSONObject d = LMJsonUtils.getJSONObject(json, 	"d");
		
		if(d!=null){
			json = d;
		}
		
		id =  LMJsonUtils.getJSONInteger(json, 	"Id");                
		arbejdsseddelId = LMJsonUtils.getJSONInteger(json, "ArbejdssddelId");
		status = LMJsonUtils.getJSONInteger(json, "Status");                
		navn = LMJsonUtils.getJSONString(json, "Navn");                  
		antalUdfyldteLinier = LMJsonUtils.getJSONInteger(json, "AntalUdfyldteLinier");
		antalLinier = LMJsonUtils.getJSONInteger(json, "AntalLinier");
		// readonly stores the negation of what the helper returns for Editerbar, so an editable
		// form reads as false here and is counted as not finished by isAlleSkeamerAfsluttet in the
		// list view.
		readonly = !LMJsonUtils.getJSONBoolean(json, "Editerbar", false);
		
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getArbejdsseddelId() {
		return arbejdsseddelId;
	}
	public void setArbejdsseddelId(int arbejdsseddelId) {
		this.arbejdsseddelId = arbejdsseddelId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNavn() {
		return navn;
	}
	public void setNavn(String navn) {
		this.navn = navn;
	}
	public int getAntalUdfyldteLinier() {
		return antalUdfyldteLinier;
	}
	public void setAntalUdfyldteLinier(int antalUdfyldteLinier) {
		this.antalUdfyldteLinier = antalUdfyldteLinier;
	}
	public int getAntalLinier() {
		return antalLinier;
	}
	public void setAntalLinier(int antalLinier) {
		this.antalLinier = antalLinier;
	}
	public boolean isReadonly() {
		return readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
}
