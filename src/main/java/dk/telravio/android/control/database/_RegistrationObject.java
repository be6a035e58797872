/*
 * Holds one registration in memory: its header values and the list of lines that the database
 * class saves and loads together with it.
 */
package dk.telravio.android.control.database;

import dk.telravio.android.fwk.LMEnumUtils;

import java.util.ArrayList;

public class _RegistrationObject {

    /**
     * Stays 0 until set; loading fills it from the row id, but saving never writes it and looks
     * rows up by user name instead.
     */
    private int id;
    /**
     * Key used to find, update and delete the stored row; null on an object built with the empty
     * constructor.
     */
    private String userName;
    /**
     * Defaults to Ordre; saving calls getValue() on it, so setting it to null makes a later save
     * throw.
     */
    private LMEnumUtils.RegTypes regType = LMEnumUtils.RegTypes.Ordre;
    private String orderReference = "";
    private String stockName = "";
    private int stockId = 0;
    private String projectNumber = "";
    private String discountName = "";
    private String favoritListName = "";
    /**
     * Starts empty, so saving an object with no lines simply skips the line loop.
     */
    private ArrayList<_RegLineItem> regLines = new ArrayList<>();

    /**
     * Lookups return this object on a miss, so callers can recognise a miss by id 0 and a null
     * user name.
     */
    public _RegistrationObject()
    {
    }

    public _RegistrationObject(int id, String userName, LMEnumUtils.RegTypes regType, String orderReference, String stockName, int stockId, String projectNumber, String discountName, String favoritListName, ArrayList<_RegLineItem> regLines) {
        this.id = id;
        this.userName = userName;
        this.regType = regType;
        this.orderReference = orderReference;
        this.stockName = stockName;
        this.stockId = stockId;
        this.projectNumber = projectNumber;
        this.discountName = discountName;
        this.favoritListName = favoritListName;
        // The list reference is stored as given, not copied, so later changes to the caller's list
        // show up here.
        this.regLines = regLines;
    }

    public void setRegType(LMEnumUtils.RegTypes regType)
    {
        this.regType = regType;
    }

    public LMEnumUtils.RegTypes getRegType()
    {
        return regType;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getFavoritListName() {
        return favoritListName;
    }

    public void setFavoritListName(String favoritListName) {
        this.favoritListName = favoritListName;
    }

    /**
     * Returns the live list; adding to or removing from it changes what a later save writes.
     */
    public ArrayList<_RegLineItem> getRegLines() {
        return regLines;
    }

    public void setRegLines(ArrayList<_RegLineItem> regLines) {
        this.regLines = regLines;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
