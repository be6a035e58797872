/*
 * Holds the full detail of one entry read from a JSON object. Plain values are copied by key
 * through LMJsonUtils. StatusValg, Forbrug and TilladteAendringer are built from nested arrays and
 * an object. The no-argument constructor gives an empty instance with empty lists and an empty
 * MobilArbejdsseddelForbrugListView; MobilArbejdsseddelViewResponse uses that instance as its
 * starting value. After construction the getters and setters act on the same fields, with no
 * required order between them.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;
import dk.telravio.android.fwk.model.KeyValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilArbejdsseddelView {
	private int Jobid;
	private String JobGuid;
	private String KundeNavn;
	private String Adresse1;
	private String Adresse2;
	private String Postnr;
	private String ByNavn;
	private String Tlf;
	private String KundeKontoNr;
	private String AdmJobnr;
	private String Beskrivelse;
	private int MontoerId;
	private String MontoerNavn;
	
	private String ArbejdsseddelNavn;
	private boolean Vigtigt;
	private boolean Forsinket;
	private String OnsketStartDato;
	private String Start;
	private String Slut;
	private String Kontakt;
	private String Email;
	private String KundeRekvisitionsNr;
	private boolean EjFakturerBar;
	private boolean AfslutSKS;
	private boolean SKSTvungen;
	/**
	 * Status is a single int read from "Status" and is kept apart from the StatusValg entries.
	 * Nothing in this class checks that the value matches one of them.
	 */
	private int Status;
	/**
	 * Starts empty, so an instance from the no-argument constructor still returns a non-null list.
	 * The parsing constructor appends to it in JSON array order.
	 */
	private ArrayList<MobilStatusItem> StatusValg = new ArrayList<MobilStatusItem>();
	private boolean HarSKSSkema;
	private String Andet;
	
	/**
	 * Initialised with the no-argument MobilArbejdsseddelForbrugListView, so getForbrug on an
	 * empty instance returns an object rather than null. The parsing constructor replaces it.
	 */
	private MobilArbejdsseddelForbrugListView Forbrug = new MobilArbejdsseddelForbrugListView();
	private int LagerID;
	private String OprettetAfLabel;
	
	private String LagerNavn;
	private String SagsNr;
	private int ProjektId;
	private String ProjektNavn;
	
	/**
	 * Each entry pairs one array element's Key with its DisplayValue. The parsing constructor
	 * fills it from the TilladteAendringer array.
	 */
	private ArrayList<KeyValuePair> TilladteAendringer = new ArrayList<KeyValuePair>();
	
	/**
	 * Leaves the ints at 0, the booleans false and the strings null, while the lists and Forbrug
	 * keep their initialisers. MobilArbejdsseddelViewResponse uses this for its field's initial
	 * value.
	 */
	public MobilArbejdsseddelView() {
		
	}
	
	/**
	 * A null object is rejected with JSONException. If a read, a cast or a nested constructor
	 * throws part way through, the exception propagates and no instance is returned.
	 */
	public MobilArbejdsseddelView(JSONObject obj) throws JSONException {

		if (null == obj)
			throw new JSONException("JSONObject is null");
		
		// Jobid is read with 0 as the third argument. MontoerId, Status, LagerID and ProjektId use
		// the two-argument form instead.
		Jobid = LMJsonUtils.getJSONInteger(obj, "Jobid", 0);
		JobGuid = LMJsonUtils.getJSONString(obj, "JobGuid");
		KundeNavn = LMJsonUtils.getJSONString(obj, "KundeNavn");
		Adresse1 = LMJsonUtils.getJSONString(obj, "Adresse1");
		Adresse2 = LMJsonUtils.getJSONString(obj, "Adresse2");
		Postnr = LMJsonUtils.getJSONString(obj, "Postnr");
		ByNavn = LMJsonUtils.getJSONString(obj, "ByNavn");
		Tlf = LMJsonUtils.getJSONString(obj, "Tlf");
		KundeKontoNr = LMJsonUtils.getJSONString(obj, "KundeKontoNr");
		AdmJobnr = LMJsonUtils.getJSONString(obj, "AdmJobnr");
		Beskrivelse = LMJsonUtils.getJSONString(obj, "Beskrivelse");
		MontoerId = LMJsonUtils.getJSONInteger(obj, "MontoerId");
		MontoerNavn = LMJsonUtils.getJSONString(obj, "MontoerNavn");
		
		ArbejdsseddelNavn = LMJsonUtils.getJSONString(obj, "ArbejdsseddelNavn");
		Vigtigt = LMJsonUtils.getJSONBoolean(obj, "Vigtigt", false);
		Forsinket = LMJsonUtils.getJSONBoolean(obj, "Forsinket", false);
		OnsketStartDato = LMJsonUtils.getJSONString(obj, "OnsketStartDato");
		Start = LMJsonUtils.getJSONString(obj, "Start");
		Slut = LMJsonUtils.getJSONString(obj, "Slut");
		Kontakt = LMJsonUtils.getJSONString(obj, "Kontakt");
		Email = LMJsonUtils.getJSONString(obj, "Email");
		KundeRekvisitionsNr = LMJsonUtils.getJSONString(obj, "KundeRekvisitionsNr");
		EjFakturerBar = LMJsonUtils.getJSONBoolean(obj, "EjFakturerBar", false);
		
		AfslutSKS = LMJsonUtils.getJSONBoolean(obj, "AfslutSKS", false);
		SKSTvungen = LMJsonUtils.getJSONBoolean(obj, "SKSTvungen", false);
		Status = LMJsonUtils.getJSONInteger(obj, "Status");
		
		// Each element must be a JSONObject, or the cast throws ClassCastException. Items are
		// appended in array order, so index j in StatusValg corresponds to index j in the JSON
		// array.
		JSONArray status_arr =  LMJsonUtils.getJSONArray(obj, "StatusValg");
		for(int j=0; j < status_arr.length(); j++) {  
			JSONObject status_obj = (JSONObject) status_arr.get(j);
			MobilStatusItem item = new MobilStatusItem(status_obj);
			StatusValg.add(item);
		}
	
		HarSKSSkema = LMJsonUtils.getJSONBoolean(obj, "HarSKSSkema", false);
		Andet = LMJsonUtils.getJSONString(obj, "Andet");
		// The nested "Forbrug" object is handed straight to MobilArbejdsseddelForbrugListView,
		// replacing the field's initial empty instance. That class's own constructor decides what
		// happens when the lookup yields nothing.
		Forbrug = new MobilArbejdsseddelForbrugListView(LMJsonUtils.getJSONObject(obj, "Forbrug"));
		LagerID = LMJsonUtils.getJSONInteger(obj, "LagerID");
		OprettetAfLabel = LMJsonUtils.getJSONString(obj, "OprettetAfLabel");
		
		LagerNavn = LMJsonUtils.getJSONString(obj, "LagerNavn");
		SagsNr = LMJsonUtils.getJSONString(obj, "SagsNr");
		ProjektId = LMJsonUtils.getJSONInteger(obj, "ProjektId");
		ProjektNavn = LMJsonUtils.getJSONString(obj, "ProjektNavn");
		
		// Only the Key and DisplayValue properties of each element are kept; anything else in the
		// element is ignored. Order and duplicate keys are preserved, because pairs are appended
		// to an ArrayList without any check.
		JSONArray aendringer_arr =  LMJsonUtils.getJSONArray(obj, "TilladteAendringer");
		for(int j=0; j < aendringer_arr.length(); j++) {  
			JSONObject aendringer_obj = (JSONObject) aendringer_arr.get(j);
			
			String key = LMJsonUtils.getJSONString(aendringer_obj, "Key");
			String display_value = LMJsonUtils.getJSONString(aendringer_obj, "DisplayValue");
			
			TilladteAendringer.add(new KeyValuePair(key, display_value));
		}
	}
	
	public int getJobid() {
		return Jobid;
	}

	public void setJobid(int jobid) {
		Jobid = jobid;
	}
	
	public String getJobGuid() {
		return JobGuid;
	}

	public void setJobGuid(String jobGuid) {
		JobGuid = jobGuid;
	}	

	public String getKundeNavn() {
		return KundeNavn;
	}

	public void setKundeNavn(String kundeNavn) {
		KundeNavn = kundeNavn;
	}

	public String getAdresse1() {
		return Adresse1;
	}

	public void setAdresse1(String adresse1) {
		Adresse1 = adresse1;
	}

	public String getAdresse2() {
		return Adresse2;
	}

	public void setAdresse2(String adresse2) {
		Adresse2 = adresse2;
	}

	public String getPostnr() {
		return Postnr;
	}

	public void setPostnr(String postnr) {
		Postnr = postnr;
	}

	public String getByNavn() {
		return ByNavn;
	}

	public void setByNavn(String byNavn) {
		ByNavn = byNavn;
	}

	public String getTlf() {
		return Tlf;
	}

	public void setTlf(String tlf) {
		Tlf = tlf;
	}
	
	public String getKundeKontoNr() {
		return KundeKontoNr;
	}

	public void setKundeKontoNr(String kundeKontoNr) {
		KundeKontoNr = kundeKontoNr;
	}
	public String getAdmJobnr() {
		return AdmJobnr;
	}

	public void setAdmJobnr(String admJobnr) {
		AdmJobnr = admJobnr;
	}

	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		Beskrivelse = beskrivelse;
	}

	public int getMontoerId() {
		return MontoerId;
	}

	public void setMontoerId(int montoerId) {
		MontoerId = montoerId;
	}

	public String getMontoerNavn() {
		return MontoerNavn;
	}

	public void setMontoerNavn(String montoerNavn) {
		MontoerNavn = montoerNavn;
	}
	
	public String getArbejdsseddelNavn() {
		return ArbejdsseddelNavn;
	}

	public void setArbejdsseddelNavn(String arbejdsseddelNavn) {
		ArbejdsseddelNavn = arbejdsseddelNavn;
	}
	
	public boolean isVigtigt() {
		return Vigtigt;
	}

	public void setVigtigt(boolean vigtigt) {
		Vigtigt = vigtigt;
	}

	public boolean isForsinket() {
		return Forsinket;
	}

	public void setForsinket(boolean forsinket) {
		Forsinket = forsinket;
	}

	public String getStart() {
		return Start;
	}

	public void setStart(String start) {
		Start = start;
	}

	public String getSlut() {
		return Slut;
	}

	public void setSlut(String slut) {
		Slut = slut;
	}

	public String getKontakt() {
		return Kontakt;
	}

	public void setKontakt(String kontakt) {
		Kontakt = kontakt;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getKundeRekvisitionsNr() {
		return KundeRekvisitionsNr;
	}

	public void setKundeRekvisitionsNr(String kundeRekvisitionsNr) {
		KundeRekvisitionsNr = kundeRekvisitionsNr;
	}

	public boolean isEjFakturerBar() {
		return EjFakturerBar;
	}

	public void setEjFakturerBar(boolean ejFakturerBar) {
		EjFakturerBar = ejFakturerBar;
	}

	public boolean isAfslutSKS() {
		return AfslutSKS;
	}

	public void setAfslutSKS(boolean afslutSKS) {
		AfslutSKS = afslutSKS;
	}

	public boolean isSKSTvungen() {
		return SKSTvungen;
	}

	public void setSKSTvungen(boolean sKSTvungen) {
		SKSTvungen = sKSTvungen;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * Returns the live list. setStatusValg below stores the caller's list reference as is, so
	 * later changes made by either side are shared.
	 */
	public ArrayList<MobilStatusItem> getStatusValg() {
		return StatusValg;
	}

	public void setStatusValg(ArrayList<MobilStatusItem> statusValg) {
		StatusValg = statusValg;
	}

	public boolean isHarSKSSkema() {
		return HarSKSSkema;
	}

	public void setHarSKSSkema(boolean harSKSSkema) {
		HarSKSSkema = harSKSSkema;
	}

	public String getAndet() {
		return Andet;
	}

	public void setAndet(String andet) {
		Andet = andet;
	}
	
	/**
	 * Returns the nested object itself. After setForbrug(null), this getter returns null.
	 */
	public MobilArbejdsseddelForbrugListView getForbrug() {
		return Forbrug;
	}

	public void setForbrug(MobilArbejdsseddelForbrugListView forbrug) {
		Forbrug = forbrug;
	}

	public int getLagerID() {
		return LagerID;
	}

	public void setLagerID(int lagerID) {
		LagerID = lagerID;
	}

	public String getLagerNavn() {
		return LagerNavn;
	}

	public void setLagerNavn(String lagerNavn) {
		LagerNavn = lagerNavn;
	}

	public String getSagsNr() {
		return SagsNr;
	}

	public void setSagsNr(String sagsNr) {
		SagsNr = sagsNr;
	}

	public int getProjektId() {
		return ProjektId;
	}

	public void setProjektId(int projektId) {
		ProjektId = projektId;
	}

	public String getProjektNavn() {
		return ProjektNavn;
	}

	public void setProjektNavn(String projektNavn) {
		ProjektNavn = projektNavn;
	}

	/**
	 * Returns the list itself, not a copy, so callers that edit it change this view's data.
	 */
	public ArrayList<KeyValuePair> getTilladteAendringer() {
		return TilladteAendringer;
	}

	public void setTilladteAendringer(ArrayList<KeyValuePair> tilladteAendringer) {
		TilladteAendringer = tilladteAendringer;
	}

	public String getOnsketStartDato() {
		return OnsketStartDato;
	}

	public void setOnsketStartDato(String onsketStartDato) {
		OnsketStartDato = onsketStartDato;
	}

	public String getOprettetAfLabel() {
		return OprettetAfLabel;
	}

	public void setOprettetAfLabel(String oprettetAfLabel) {
		OprettetAfLabel = oprettetAfLabel;
	}
}
