/*
 * Holds one registration's parameters as an OrmLite entity: its type, two behaviour flags, stock,
 * work note, customer address, project and reg numbers, order reference and user name. Its lines
 * are not stored in this table. OrmLite gathers them into RegLines from the
 * MobilScannerGenericLine rows whose registrationLineId holds this object's id. getRegLineIds
 * walks that collection to list the line ids. Every string column is NOT NULL, which is why each
 * one starts with a non-null default.
 */
package dk.telravio.android.control.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import dk.telravio.android.fwk.LMEnumUtils;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * Data container for the parameters of a registration and its lines.
 * 
 * This is also an OrmLite entity for direct storage in the Sqlite database.
 * 
 */
@DatabaseTable(tableName = "MobilScannerGenericRegParmObj")
public class MobilScannerGenericRegParmObj implements Serializable {
	private static final long serialVersionUID = 9156608217582024337L;

	/**
	 * The primary key column is named registrationId, and line rows refer to it as their foreign
	 * key. It is generated on insert, though the full constructor and setId can also set it
	 * directly.
	 */
	@DatabaseField(generatedId = true, columnName = "registrationId")
	private int id;

	/**
	 * The type defaults to Ingen, and OrmLite stores an enum by its name by default.
	 */
	@DatabaseField(canBeNull = false)
	private LMEnumUtils.RegTypes regType = LMEnumUtils.RegTypes.Ingen;

	/**
	 * New registrations start with AutoCreateLine false and IsSumming true.
	 */
	@DatabaseField(canBeNull = false)
	private boolean AutoCreateLine = false;

	@DatabaseField(canBeNull = false)
	private boolean IsSumming = true;

	@DatabaseField(canBeNull = false)
	private String Name = "";

	/**
	 * Unlike the other strings, StockName starts as a fixed non-empty text, while StockId below
	 * starts at 0.
	 */
	@DatabaseField(canBeNull = false)
	private String StockName = "Intet lager";

	@DatabaseField(canBeNull = false)
	private String WorkNoteName = "";

	@DatabaseField(canBeNull = false)
	private String CustomerName = "";

	@DatabaseField(canBeNull = false)
	private String Email = "";

	@DatabaseField(canBeNull = false)
	private String StreetName = "";

	@DatabaseField(canBeNull = false)
	private String ZipCode = "";

	@DatabaseField(canBeNull = false)
	private String City = "";

	/**
	 * As a primitive, StockId can never be null, and an unset value is stored as 0.
	 */
	@DatabaseField(canBeNull = false)
	private int StockId = 0;

	@DatabaseField(canBeNull = false)
	private String ProjectNr = "";

	@DatabaseField(canBeNull = false)
	private String RegNr = "";

	/**
	 * CreateAsVmiStock defaults to false, like AutoCreateLine.
	 */
	@DatabaseField(canBeNull = false)
	private boolean CreateAsVmiStock = false;

	@DatabaseField(canBeNull = false)
	private String OrderReference = "";

	@DatabaseField(canBeNull = false)
	private String UserName = "";

	/**
	 * OrmLite fills this collection when the object is read through a DAO. By default the
	 * collection is lazy, so iterating it queries the line table. On an object made with the
	 * no-argument constructor it stays null until setRegLines is called.
	 */
	@ForeignCollectionField
	ForeignCollection<MobilScannerGenericLine> RegLines;

	/**
	 * OrmLite uses this no-argument constructor to build instances from rows.
	 */
	public MobilScannerGenericRegParmObj() {

	}

	/**
	 * Sets every field, including id and the line collection, so a caller can rebuild a full
	 * object without reading it from the database.
	 */
	public MobilScannerGenericRegParmObj(int id,
			LMEnumUtils.RegTypes regType, boolean autoCreateLine,
			boolean isSumming, String name,
			String stockName, String workNoteName, String customerName,
			String email, String streetName, String zipCode, String city,
			int stockId, String projectNr, String regNr,
			boolean createAsVmiStock, String orderReference, String userName,
			ForeignCollection<MobilScannerGenericLine> regLines) {
		super();
		this.id = id;
		this.regType = regType;
		AutoCreateLine = autoCreateLine;
		IsSumming = isSumming;
		Name = name;
		StockName = stockName;
		// setWorkNoteName only assigns the field, so this line has the same effect as the direct
		// assignments around it.
		this.setWorkNoteName(workNoteName);
		CustomerName = customerName;
		Email = email;
		StreetName = streetName;
		ZipCode = zipCode;
		City = city;
		StockId = stockId;
		ProjectNr = projectNr;
		RegNr = regNr;
		CreateAsVmiStock = createAsVmiStock;
		OrderReference = orderReference;
		UserName = userName;
		RegLines = regLines;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public LMEnumUtils.RegTypes getRegType() {
		return regType;
	}

	public void setRegType(LMEnumUtils.RegTypes regType) {
		this.regType = regType;
	}

	public boolean isAutoCreateLine() {
		return AutoCreateLine;
	}

	public void setAutoCreateLine(boolean autoCreateLine) {
		AutoCreateLine = autoCreateLine;
	}

	public boolean isIsSumming() {
		return IsSumming;
	}

	public void setIsSumming(boolean isSumming) {
		IsSumming = isSumming;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getStreetName() {
		return StreetName;
	}

	public void setStreetName(String streetName) {
		StreetName = streetName;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public int getStockId() {
		return StockId;
	}

	public void setStockId(int stockId) {
		StockId = stockId;
	}

	public String getProjectNr() {
		return ProjectNr;
	}

	public void setProjectNr(String projectNr) {
		ProjectNr = projectNr;
	}

	public String getRegNr() {
		return RegNr;
	}

	public void setRegNr(String regNr) {
		RegNr = regNr;
	}

	public boolean isCreateAsVmiStock() {
		return CreateAsVmiStock;
	}

	public void setCreateAsVmiStock(boolean createAsVmiStock) {
		CreateAsVmiStock = createAsVmiStock;
	}

	public String getOrderReference() {
		return OrderReference;
	}

	public void setOrderReference(String orderReference) {
		OrderReference = orderReference;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public ForeignCollection<MobilScannerGenericLine> getRegLines() {
		return RegLines;
	}

	public void setRegLines(ForeignCollection<MobilScannerGenericLine> regLines) {
		RegLines = regLines;
	}

	/**
	 * Returns the ids of all registration lines.
	 * 
	 * @return
	 */
	public ArrayList<Integer> getRegLineIds() {
		// Returns a new list each call, so changes to it do not touch the collection.
		ArrayList<Integer> ids = new ArrayList<Integer>();

		// RegLines must be non-null here. With a lazy collection each call runs a query, and lines
		// with ids 5 and 7 give [5, 7] in the order the collection returns them.
		for (MobilScannerGenericLine mobilScannerGenericLine : RegLines) {
			ids.add(mobilScannerGenericLine.getId());
		}

		return ids;
	}

	public String getStockName() {
		return StockName;
	}

	public void setStockName(String stockName) {
		StockName = stockName;
	}

	public String getWorkNoteName() {
		return WorkNoteName;
	}

	public void setWorkNoteName(String workNoteName) {
		WorkNoteName = workNoteName;
	}

}
