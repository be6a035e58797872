/*
 * Parses one price step from JSON into fields: amounts and totals as doubles, unit names and
 * equivalents as strings, a whole-number real amount and a savings percentage. The fields are set
 * only in the constructor and there are no setters, so an instance keeps the values it was built
 * with. Every key is read through LMJsonUtils without a fallback argument.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Price step data for a product.
 *         <p/>
 *         The class has a JSON to object constructor that throws JSONException.
 *         <p/>
 *         ...... {"PriceAmount":28.5000000,"Price":28.5000000,
 *         "PriceUom":"M","PriceUomAmount":1,"PriceUomEquivalents":"1",
 *         "PriceTotalForUomAmount":28.5000000,"RealUom":"M",
 *         "RealAmount":57,"SavingsPct":10}
 */
public class MobilPrisTrinInfo {

    private double PriceAmount;
    private double Price;
    private double PriceUomAmount;
    private String PriceUom;
    /**
     * Kept as text, like the sample value "1", and never converted to a number here.
     */
    private String PriceUomEquivalents;
    private double PriceTotalForUomAmount;
    private String RealUom;
    private int RealAmount;
    private double SavingsPct;

    /**
     * @param input JSONObject that is parsed
     * @throws JSONException in case of corrupt JSONObject values of JSONObject are
     *                       not according to specification
     */
    public MobilPrisTrinInfo(JSONObject input) throws JSONException {
        // Throws before any lookup, so every constructed instance was read from a non-null object.
        if (input == null) {
            throw new JSONException("JSONObject is null");
        }

        PriceAmount             = LMJsonUtils.getJSONDouble(input, "PriceAmount");
        Price                   = LMJsonUtils.getJSONDouble(input, "Price");
        PriceUom                 = LMJsonUtils.getJSONString(input, "PriceUom");
        PriceUomAmount           = LMJsonUtils.getJSONDouble(input, "PriceUomAmount");
        PriceUomEquivalents      = LMJsonUtils.getJSONString(input, "PriceUomEquivalents");
        PriceTotalForUomAmount  = LMJsonUtils.getJSONDouble(input, "PriceTotalForUomAmount");
        // Stored in an int, unlike the other amounts, so only whole numbers such as the sample's
        // 57 fit this field.
        RealAmount              = LMJsonUtils.getJSONInteger(input, "RealAmount");
        RealUom                 = LMJsonUtils.getJSONString(input, "RealUom");
        // Uses getJSONFloat while the other numbers use getJSONDouble. If it yields a float,
        // widening to double keeps float precision: 12.3 would arrive as 12.300000190734863, while
        // whole values such as the sample's 10 become exactly 10.0.
        SavingsPct   = LMJsonUtils.getJSONFloat(input, "SavingsPct");
    }

    public double getPriceAmount() {
        return PriceAmount;
    }

    public double getPrice() {
        return Price;
    }

    public String getPriceUom() {
        return PriceUom;
    }

    public double getPriceUomAmount() {
        return PriceUomAmount;
    }

    public String getPriceUomEquivalents() {
        return PriceUomEquivalents;
    }

    public double getPriceTotalForUomAmount() {
        return PriceTotalForUomAmount;
    }

    public int getRealAmount() {
        return RealAmount;
    }

    public String getRealUom() {
        return RealUom;
    }

    public double getSavingsPct() {
        return SavingsPct;
    }

}
