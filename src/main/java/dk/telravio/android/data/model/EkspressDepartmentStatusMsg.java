/*
 * Holds one status message text and its level, read from the JSON keys Message and MessageLevel.
 */
package dk.telravio.android.data.model;

import dk.telravio.android.fwk.LMJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EkspressDepartmentStatusMsg {

    private String Message;
    private Integer MessageLevel;

    /**
     * A null item returns without error and leaves both fields null, unlike Department, which
     * throws on null.
     */
    public EkspressDepartmentStatusMsg(JSONObject item) throws JSONException {
        if (item == null)
            return;

        this.Message = LMJsonUtils.getJSONString(item, "Message");
        this.MessageLevel = LMJsonUtils.getJSONInteger(item,"MessageLevel");
    }

    public String getMessage() {
        return Message;
    }

    public Integer getMessageLevel() {
        return MessageLevel;
    }
}
