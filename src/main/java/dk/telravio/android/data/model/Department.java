/*
 * Holds one department's name, delivery charge, currency, preferred flag and its list of status
 * messages. It is built either from a JSON object, reading the keys Department, DeliveryCharges,
 * Currency, Preferred and StatusMessages, or directly from values. Only the department name can be
 * changed after construction.
 */
package dk.telravio.android.data.model;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Department
{
    /**
     * The only field that is not final, so setDepartment can rename an existing instance.
     */
    private String department;
    private final float deliveryCharge;
    private final String currency;
    private final Boolean preferred;
    private final ArrayList<EkspressDepartmentStatusMsg> statusMessages;

    public Department(JSONObject department) throws JSONException {
        // Rejects a null object with JSONException, so callers handling parse errors also handle a
        // missing department.
        if (department == null) throw new JSONException("JSONObject is null");

        this.department = LMJsonUtils.getJSONString(department, "Department");
        this.deliveryCharge = LMJsonUtils.getJSONFloat(department,"DeliveryCharges");
        this.currency = LMJsonUtils.getJSONString(department, "Currency");
        // A missing Preferred key yields false through the default passed here.
        this.preferred = LMJsonUtils.getJSONBoolean(department,"Preferred", false);

        this.statusMessages = new ArrayList<EkspressDepartmentStatusMsg>();
        JSONArray statusMessages = LMJsonUtils.getJSONArray(department, "StatusMessages");
        // Each array element is cast to JSONObject and parsed into a status message in array
        // order; an element that is not an object throws ClassCastException.
        for (int i = 0; i < statusMessages.length(); i++) {
            JSONObject statusMessage = (JSONObject) statusMessages.get(i);
            this.statusMessages.add(new EkspressDepartmentStatusMsg(statusMessage));
        }
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * getStatusMessages.
     */
    public Department(ArrayList<EkspressDepartmentStatusMsg> statusMessages, String department,
                      float deliveryCharge, String currency, Boolean preferred) {
        this.statusMessages = statusMessages;
        this.department = department;
        this.deliveryCharge = deliveryCharge;
        this.currency = currency;
        this.preferred = preferred;
    }

    /**
     * Returns the internal list, not a copy; adding or removing through it changes this
     * department.
     */
    public ArrayList<EkspressDepartmentStatusMsg> getStatusMessages() {
        return statusMessages;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return this.department;
    }

    public float getDeliveryCharge() {
        return this.deliveryCharge;
    }

    public String getCurrency() {
        return this.currency;
    }

    public Boolean getPreferred() {
        return this.preferred;
    }

}
