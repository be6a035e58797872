/*
 * Holds one product line of a registration as a value object. The constructor sets every field
 * once, and there are no setters, so a line changes only by building a new instance.
 */
package dk.telravio.android.control.database;

/**
 * One row of the reg_line table: a product line of a registration.
 */
public class _RegLineItem {

    private int id;
    private int registrationId;
    private String lmNumber;
    private double amount;
    private String name;
    private String pictureUrl;

    /**
     * Arguments are stored exactly as given, with no checks: null strings stay null and come back
     * unchanged from the getters.
     */
    public _RegLineItem(int id, int registrationId, String lmNumber, double amount, String name, String pictureUrl) {
        this.id = id;
        this.registrationId = registrationId;
        this.lmNumber = lmNumber;
        this.amount = amount;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public int getId() {
        return id;
    }

    public int getRegistrationId() {
        return registrationId;
    }

    public String getLmNumber() {
        return lmNumber;
    }

    public double getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
