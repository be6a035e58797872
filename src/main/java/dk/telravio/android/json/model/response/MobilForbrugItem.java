/*
 * Parses one consumption line from a JSON object into plain fields, which callers then read or
 * change through getters and setters. The JSON constructor reads every key through LMJsonUtils.
 * The no-argument constructor leaves all fields at Java defaults for callers that fill the item
 * through setters. Equality and hashing rest on Forbrugsnr alone, so two items with the same
 * Forbrugsnr compare equal even when Id, Antal or the prices differ. This decides how list lookups
 * and hash-based sets treat the items.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a primitive or a String, so Java serialization writes the whole state of an item.
 */
public class MobilForbrugItem implements Serializable {

	/**
	 * Data Object for a Consume in a StockConsumptionList.
	 */
	private static final long serialVersionUID = 6283170503226513797L;

	private int Id;
	private String Forbrugsnr;
	private int ForbrugsType;
	private String Beskrivelse;
	private String KontrolId;
	private double Antal;
	private String Enhed;
	private int Montoerid;
	/**
	 * Start and Slut keep the raw date text from the payload, such as the /Date(...)/ form in the
	 * sample, because this class does no date parsing.
	 */
	private String Start;
	private String Slut;
	private boolean isReadonly;
	private boolean Ekstra;
	private double ListePris;
	private double IndkobsPris;
	private int LagerId;
	private int ArbejdssedelId;
	private String BilledeUrl;
	private String MontoerNavn;
	private String LagerNavn;
	private int ForbrugsLinieType;

	/**
	 * Create consume list item from a JSONObject in the format:
	 *
	 * 		{"Id":19932,
	 * 		 "Forbrugsnr":"B80301C6-04B7-E311-A608-0050569709A4",
	 * 		 "ForbrugsType":4,
	 * 		 "Beskrivelse":"A42099 : Zinkhammer",
	 * 		 "KontrolId":"",
	 * 		 "Antal":3.0,
	 * 		 "Enhed":"paar",
	 * 		 "Montoerid":2805,
	 * 		 "Start":"\/Date(1394173200000+0100)\/",
	 * 		 "Slut":"\/Date(1394181000000+0100)\/",
	 * 		 "isReadonly":false,
	 * 		 "Ekstra":false,
	 * 		 "ListePris":41.14,
	 * 		 "IndkobsPris":21.7,
	 * 		 "LagerId":71,
	 * 		 "ArbejdssedelId":0,
	 * 		 "BilledeUrl":"",
	 * 		 "MontoerNavn":null,
	 * 		 "LagerNavn":"Sample Stock",
	 * 		 "ForbrugsLinieType":1
	 * 		}
	 *
	 * @param input JSONObject
	 * @throws JSONException if input is null or cannot be read
	 */
	public MobilForbrugItem(JSONObject input) throws JSONException {

		// Throws before any lookup, so no LMJsonUtils call below receives a null object.
		if (input == null) {
			throw new JSONException("JSONObject is null");
		}

		// Integer, double and string keys are read without a fallback argument, so what a missing
		// key yields for them is decided inside LMJsonUtils.
		Id = LMJsonUtils.getJSONInteger(input, "Id");
		Forbrugsnr = LMJsonUtils.getJSONString(input, "Forbrugsnr");
		ForbrugsType = LMJsonUtils.getJSONInteger(input, "ForbrugsType");
		Beskrivelse = LMJsonUtils.getJSONString(input, "Beskrivelse");
		KontrolId = LMJsonUtils.getJSONString(input, "KontrolId");
		Antal = LMJsonUtils.getJSONDouble(input, "Antal");
		Enhed = LMJsonUtils.getJSONString(input, "Enhed");
		Montoerid = LMJsonUtils.getJSONInteger(input, "Montoerid");
		Start = LMJsonUtils.getJSONString(input, "Start");
		Slut = LMJsonUtils.getJSONString(input, "Slut");
		// The two booleans are the only keys here with an explicit fallback, false.
		isReadonly = LMJsonUtils.getJSONBoolean(input, "isReadonly", false);
		Ekstra = LMJsonUtils.getJSONBoolean(input, "Ekstra", false);
		ListePris = LMJsonUtils.getJSONDouble(input, "ListePris");
		IndkobsPris = LMJsonUtils.getJSONDouble(input, "IndkobsPris");
		LagerId = LMJsonUtils.getJSONInteger(input,"LagerId");
		ArbejdssedelId = LMJsonUtils.getJSONInteger(input,"ArbejdssedelId");
		BilledeUrl = LMJsonUtils.getJSONString(input, "BilledeUrl");
		MontoerNavn = LMJsonUtils.getJSONString(input, "MontoerNavn");
		LagerNavn = LMJsonUtils.getJSONString(input, "LagerNavn");
		ForbrugsLinieType = LMJsonUtils.getJSONInteger(input,"ForbrugsLinieType");
	}

	/**
	 * Every number starts at 0, every boolean at false and every String at null until setters run.
	 * Such an item has a null Forbrugsnr and so equals only itself.
	 */
	public MobilForbrugItem() {

	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getForbrugsnr() {
		return Forbrugsnr;
	}

	public void setForbrugsnr(String forbrugsnr) {
		Forbrugsnr = forbrugsnr;
	}

	public int getForbrugsType() {
		return ForbrugsType;
	}

	public void setForbrugsType(int forbrugsType) {
		ForbrugsType = forbrugsType;
	}

	public String getBeskrivelse() {
		return Beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse) {
		Beskrivelse = beskrivelse;
	}

	public String getKontrolId() {
		return KontrolId;
	}

	public void setKontrolId(String kontrolId) {
		KontrolId = kontrolId;
	}

	public double getAntal() {
		return Antal;
	}

	public void setAntal(double antal) {
		Antal = antal;
	}

	public String getEnhed() {
		return Enhed;
	}

	public void setEnhed(String enhed) {
		Enhed = enhed;
	}

	public int getMontoerid() {
		return Montoerid;
	}

	public void setMontoerid(int montoerid) {
		Montoerid = montoerid;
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

	public boolean isReadonly() {
		return isReadonly;
	}

	public void setReadonly(boolean isReadonly) {
		this.isReadonly = isReadonly;
	}

	public boolean isEkstra() {
		return Ekstra;
	}

	public void setEkstra(boolean ekstra) {
		Ekstra = ekstra;
	}

	public double getListePris() {
		return ListePris;
	}

	public void setListePris(double listePris) {
		ListePris = listePris;
	}

	public double getIndkobsPris() {
		return IndkobsPris;
	}

	public void setIndkobsPris(double indkobsPris) {
		IndkobsPris = indkobsPris;
	}

	public int getLagerId() {
		return LagerId;
	}

	public void setLagerId(int lagerId) {
		LagerId = lagerId;
	}

	public int getArbejdssedelId() {
		return ArbejdssedelId;
	}

	public void setArbejdssedelId(int arbejdssedelId) {
		ArbejdssedelId = arbejdssedelId;
	}

	public String getBilledeUrl() {
		return BilledeUrl;
	}

	public void setBilledeUrl(String billedeUrl) {
		BilledeUrl = billedeUrl;
	}

	public String getMontoerNavn() {
		return MontoerNavn;
	}

	public void setMontoerNavn(String montoerNavn) {
		MontoerNavn = montoerNavn;
	}

	public String getLagerNavn() {
		return LagerNavn;
	}

	public void setLagerNavn(String lagerNavn) {
		LagerNavn = lagerNavn;
	}

	public int getForbrugsLinieType() {
		return ForbrugsLinieType;
	}

	public void setForbrugsLinieType(int forbrugsLinieType) {
		ForbrugsLinieType = forbrugsLinieType;
	}

	/**
	 * Returns true if the ForbrugsLinieType is equal to type 0.
	 * @return true for line type 0
	 */
	public boolean isKendtVare() {
		// Only the value 0 gives true: the sample payload's ForbrugsLinieType of 1 gives false,
		// and so does every other value, negative ones included.
		if (ForbrugsLinieType == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object other) {

		// Object identity
		if (this == other) {
			return true;
		}

		// Null and if not of the same type, clearly not equal
		if ( (other == null) || (getClass() != other.getClass()) ) {
			return false;
		}

		// The getClass comparison above guarantees this cast succeeds, and it also means an
		// instance of a subclass never equals a plain MobilForbrugItem.
		MobilForbrugItem that = (MobilForbrugItem) other;

		// Primary consume number is used as ID
		if (this.Forbrugsnr == null || !this.Forbrugsnr.equals(that.Forbrugsnr)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same single key that equals compares and returns 0 for null, so equal items
		// share a hash. Calling setForbrugsnr on an item while it sits in a HashSet or HashMap
		// moves its hash and makes it unreachable there.
		return Forbrugsnr == null ? 0 : Forbrugsnr.hashCode();
	}
}
