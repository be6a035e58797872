/*
 * Holds one line of a registration as an OrmLite entity, with an item number, amount, control id,
 * name, unit abbreviation, extra flag and purchase price. It links to its parent registration
 * through the registrationLineId column. Reading a line also loads that parent. The no-argument
 * constructor serves OrmLite when it builds rows, and the full constructor serves code that
 * creates new lines.
 */
package dk.telravio.android.control.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stores a single line for every item under a MobilScannerGenericRegParmObj
 */
@DatabaseTable(tableName = "MobilScannerGenericLine")
public class MobilScannerGenericLine implements Serializable {
	private static final long serialVersionUID = -6190846926846509481L;

	/**
	 * The database assigns the id on insert, so it stays 0 on a line that has not been created
	 * yet.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * The column stores the parent registration's id, and foreignAutoRefresh makes OrmLite fill
	 * the parent's fields whenever a line is read.
	 */
	@DatabaseField(foreign = true, columnName = "registrationLineId", foreignAutoRefresh = true)
	private MobilScannerGenericRegParmObj regObj;
	
	/**
	 * canBeNull=false becomes a NOT NULL column, so the empty-string default lets a line with no
	 * value set be stored, while null passed to a setter or the constructor makes the insert fail.
	 */
	@DatabaseField(canBeNull = false)
	private String VareNr = "";
	public String getVareNr() {
		return VareNr;
	}
	public void setVareNr(String vareNr) {
		VareNr = vareNr;
	}
	
	@DatabaseField(canBeNull = false)
	private double Amount;
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	
	@DatabaseField(canBeNull = false)
	private String ControlId = "";	
	public String getControlId() {
		return ControlId;
	}
	public void setControlId(String controlId) {
		ControlId = controlId;
	}

	@DatabaseField(canBeNull = false)
	private String Name = "";
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}

	/**
	 * Unless set otherwise, the unit defaults to "STK".
	 */
	@DatabaseField(canBeNull = false)
	public String Abbreviation = "STK";
	public String getAbbreviation() {
		return Abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		Abbreviation = abbreviation;
	}

	@DatabaseField(canBeNull = false)
	private boolean Extra = false;
	public boolean isExtra() {
		return Extra;
	}
	public void setExtra(boolean extra) {
		Extra = extra;
	}

	/**
	 * Primitive doubles cannot be null, so canBeNull=false adds only the column constraint, and an
	 * unset price is stored as 0.0.
	 */
	@DatabaseField(canBeNull = false)
	private double PurchasePrice;
	public double getPurchasePrice() {
		return PurchasePrice;
	}
	public void setPurchasePrice(double purchasePrice) {
		PurchasePrice = purchasePrice;
	}

	public int getId() {
		return id;
	}
	
	public MobilScannerGenericRegParmObj getRegObj() {
		return regObj;
	}
	public void setRegObj(MobilScannerGenericRegParmObj regObj) {
		this.regObj = regObj;
	}
	
	/**
	 * OrmLite needs this no-argument constructor to create instances from query rows.
	 */
	public MobilScannerGenericLine(){}

	/**
	 * The id is not a parameter, and it stays for the database to generate on insert.
	 */
	public MobilScannerGenericLine(MobilScannerGenericRegParmObj regObj,
			String vareNr, double amount, String controlId, String name,
			String abbreviation, boolean extra, double purchasePrice) {
		super();
		this.regObj = regObj;
		VareNr = vareNr;
		Amount = amount;
		ControlId = controlId;
		Name = name;
		Abbreviation = abbreviation;
		Extra = extra;
		PurchasePrice = purchasePrice;
	}


}
