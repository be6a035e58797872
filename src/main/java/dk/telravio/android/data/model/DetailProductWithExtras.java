/*
 * Carries one product line for scanning, either copied from a MobilScannerGenericLine, wrapped
 * around a ProductDetailsResponse, or built from a product number and id. Fields a constructor
 * does not set keep their defaults: amount 1, empty product number, a fixed default name and the
 * unit STK.
 */
package dk.telravio.android.data.model;

import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

import java.io.Serializable;

public class DetailProductWithExtras implements Serializable {
    /**
     * Fixed so serialized instances stay readable as long as the field layout matches; writing an
     * instance also needs any non-null productDetailsResponse to be Serializable.
     */
    private static final long serialVersionUID = 7619573274428884461L;
    private ProductDetailsResponse productDetailsResponse;
    /**
     * Default amount of 1 applies to every constructor except the scanner-line one, which
     * overwrites it.
     */
    private double Amount=1;
    private String ProductNumber="";
    private String ProductName="Ukendt vare";
    private String Abbreviation="STK";
    private int Id;

    public DetailProductWithExtras() {
    }
    /**
     * Overwrites all defaults with the line's values, so a null name or abbreviation from the line
     * replaces the default text.
     */
    public DetailProductWithExtras(MobilScannerGenericLine m) {
        this.ProductNumber=m.getVareNr();
        this.Id=m.getId();
        this.Amount=m.getAmount();
        this.ProductName=m.getName();
        this.setAbbreviation(m.getAbbreviation());
    }
    /**
     * Sets only the response; product number, name, amount and unit keep their defaults and Id
     * stays 0.
     */
    public DetailProductWithExtras(ProductDetailsResponse prodDet){
        this.productDetailsResponse=prodDet;
    }

    /**
     * Leaves amount, name and unit at their defaults.
     */
    public DetailProductWithExtras(String prodNumber,int id){
        this.ProductNumber=prodNumber;
        this.Id=id;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double antal) {
        this.Amount = antal;
    }

    public ProductDetailsResponse getProductDetailsResponse() {
        return productDetailsResponse;
    }

    public void setProductDetailsResponse(ProductDetailsResponse productDetailsResponse) {
        this.productDetailsResponse = productDetailsResponse;
    }

    public String getProductNumber() {
        return ProductNumber;
    }

    public void setProductNumber(String productNumber) {
        ProductNumber = productNumber;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getAbbreviation() {
        return Abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        Abbreviation = abbreviation;
    }

}
