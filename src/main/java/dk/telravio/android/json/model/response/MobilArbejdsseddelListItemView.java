/*
 * Holds one list item read from a server JSON object. The constructor copies each value out of the
 * object by key through LMJsonUtils. The getters and setters then expose and overwrite those
 * values. No field is derived from another, so the order of the reads does not matter, and no call
 * order is needed beyond construction.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field name equals the JSON key string it is read from. Renaming a field leaves parsing
 * unchanged, but editing a key string changes which JSON value lands in the field.
 */
public class MobilArbejdsseddelListItemView {
	private int ArbejdsseddelId;
	/**
	 * The only constructor assigns this field from the "ArbejdsseddelNavn" read. The empty-string
	 * initializer is therefore overwritten in every instance that finishes construction.
	 */
	private String ArbejdsseddelNavn = "";
	private String Sagsnr;
	private String AdmJobnr;
	private String SortDatoLabel;
	private String SortDato;
	private String Status;
	private int StatusType;
	private boolean isReadOnly;
	private String Kunde;
	private String Adresse1;
	private String Adresse2;
	private String PostNr;
	private String ByNavn;
	private String StartTekst;
	private String Start;
	private String Slut;
	private String MontoerNavn;
	private int MontoerId;
	private boolean Vigtigt;
	private boolean Forsinket;
	private String GroupingKey;
	private String Beskrivelse;
	
	/**
	 * A null object is rejected with JSONException, so no instance is ever built from nothing. An
	 * exception thrown by any LMJsonUtils read also aborts construction, so a caller never
	 * receives a partly filled item.
	 */
	public MobilArbejdsseddelListItemView(JSONObject obj) throws JSONException { 

		if (null == obj)
			throw new JSONException("JSONObject is null");
		// ArbejdsseddelId, StatusType and MontoerId are read with the two-argument form of
		// getJSONInteger and pass no explicit fallback value.
		ArbejdsseddelId = LMJsonUtils.getJSONInteger(obj, "ArbejdsseddelId");
		ArbejdsseddelNavn = LMJsonUtils.getJSONString(obj, "ArbejdsseddelNavn");
		Sagsnr = LMJsonUtils.getJSONString(obj, "Sagsnr");
		AdmJobnr = LMJsonUtils.getJSONString(obj, "AdmJobnr");
		SortDatoLabel = LMJsonUtils.getJSONString(obj, "SortDatoLabel");
		SortDato = LMJsonUtils.getJSONString(obj, "SortDato");
		Status = LMJsonUtils.getJSONString(obj, "Status");
		StatusType = LMJsonUtils.getJSONInteger(obj, "StatusType");
		// isReadOnly is read with true as the third argument, the opposite of Vigtigt and
		// Forsinket below, which pass false. Keep these literals as they are when editing, because
		// they are what the reads receive as their fallback argument.
		isReadOnly = LMJsonUtils.getJSONBoolean(obj, "isReadOnly", true);
		Kunde = LMJsonUtils.getJSONString(obj, "Kunde");
		Adresse1 = LMJsonUtils.getJSONString(obj, "Adresse1");
		Adresse2 = LMJsonUtils.getJSONString(obj, "Adresse2");
		PostNr = LMJsonUtils.getJSONString(obj, "PostNr");
		ByNavn = LMJsonUtils.getJSONString(obj, "ByNavn");
		StartTekst = LMJsonUtils.getJSONString(obj, "StartTekst");
		// Start and Slut are the only string fields read with an explicit "" third argument. Every
		// other string field uses the two-argument form.
		Start = LMJsonUtils.getJSONString(obj, "Start", "");
		Slut = LMJsonUtils.getJSONString(obj, "Slut", "");
		MontoerNavn = LMJsonUtils.getJSONString(obj, "MontoerNavn");
		MontoerId = LMJsonUtils.getJSONInteger(obj, "MontoerId");
		Vigtigt = LMJsonUtils.getJSONBoolean(obj, "Vigtigt", false);
		Forsinket = LMJsonUtils.getJSONBoolean(obj, "Forsinket", false);
		GroupingKey = LMJsonUtils.getJSONString(obj, "GroupingKey");
		Beskrivelse = LMJsonUtils.getJSONString(obj, "Beskrivelse");
	}
	
	public int getArbejdsseddelId() {
		return ArbejdsseddelId;
	}

	public void setArbejdsseddelId(int arbejdsseddelId) {
		ArbejdsseddelId = arbejdsseddelId;
	}

	public String getArbejdsseddelNavn() {
		return ArbejdsseddelNavn;
	}

	public void setArbejdsseddelNavn(String arbejdsseddelNavn) {
		ArbejdsseddelNavn = arbejdsseddelNavn;
	}

	public String getSagsnr() {
		return Sagsnr;
	}

	public void setSagsnr(String sagsnr) {
		Sagsnr = sagsnr;
	}

	public String getAdmJobnr() {
		return AdmJobnr;
	}

	public void setAdmJobnr(String admJobnr) {
		AdmJobnr = admJobnr;
	}

	public String getSortDatoLabel() {
		return SortDatoLabel;
	}

	public void setSortDatoLabel(String sortDatoLabel) {
		SortDatoLabel = sortDatoLabel;
	}

	public String getSortDato() {
		return SortDato;
	}

	public void setSortDato(String sortDato) {
		SortDato = sortDato;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public int getStatusType() {
		return StatusType;
	}

	public void setStatusType(int statusType) {
		StatusType = statusType;
	}

	/**
	 * The getter keeps the field's "is" prefix and the setter drops it. Bean-style introspection
	 * therefore sees both methods as one boolean property named readOnly.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	/**
	 * The "this." prefix is required because the parameter shadows the field of the same name.
	 * Without it, the assignment would only change the parameter and the field would keep its old
	 * value.
	 */
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getKunde() {
		return Kunde;
	}

	public void setKunde(String kunde) {
		Kunde = kunde;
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

	public String getPostNr() {
		return PostNr;
	}

	public void setPostNr(String postNr) {
		PostNr = postNr;
	}

	public String getByNavn() {
		return ByNavn;
	}

	public void setByNavn(String byNavn) {
		ByNavn = byNavn;
	}

	public String getStartTekst() {
		return StartTekst;
	}

	public void setStartTekst(String startTekst) {
		StartTekst = startTekst;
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

	public String getMontoerNavn() {
		return MontoerNavn;
	}

	public void setMontoerNavn(String montoerNavn) {
		MontoerNavn = montoerNavn;
	}

	public int getMontoerId() {
		return MontoerId;
	}

	public void setMontoerId(int montoerId) {
		MontoerId = montoerId;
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
	
	public String getGroupingKey() {
		return GroupingKey;
	}
	
	public void setGroupingKey(String groupingKey) {
		GroupingKey = groupingKey;
	}
	
	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		Beskrivelse = beskrivelse;
	}
}
