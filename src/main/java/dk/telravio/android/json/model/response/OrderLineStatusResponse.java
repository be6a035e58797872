/*
 * Holds the status of one order line, read once from a JSON object into final fields: a line id,
 * an integer status, a message and a count.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLineStatusResponse {

    private final String lineId;
    private final int lineStatus;
    private final String message;
    private final int moq2Count; 

    public OrderLineStatusResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSONObject is null");
        }


        lineId = LMJsonUtils.getJSONString(json, "LineId");
        lineStatus = LMJsonUtils.getJSONInteger(json, "LineStatus");
        message = LMJsonUtils.getJSONString(json, "Message");
        // The count is read from the key "Antal" with -1 passed to the helper as the default. This
        // lets callers tell an absent count apart from a count of zero.
        moq2Count = LMJsonUtils.getJSONInteger(json, "Antal", -1);
    }

    public String getLineId() {
        return lineId;
    }

    public int getLineStatus() {
        return lineStatus;
    }

    public String getMessage() {
        return message;
    }
    
    public int getMoq2Count() {
		return moq2Count;
	}    
}
