/*
 * Represents the result of sending an order: a status code, a list of status messages, a number
 * read from "Regnr" and a nested order summary. It can be built directly from values, or parsed
 * from a JSON response whose content must sit under a "d" key. In the parsed case the summary
 * comes from "OrdreSummering" through OrderSummaryResponse.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponse {
    private final int statusCode;
    private ArrayList<String> statusMessage;
    private final int regnr;
    private final OrderSummaryResponse orderSummeryResponse;

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getStatusMessage.
     */
    public OrderResponse(int statusCode, ArrayList<String> statusMessage, int regnr, OrderSummaryResponse orderSummeryResponse) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.regnr = regnr;
        this.orderSummeryResponse = orderSummeryResponse;
    }

    public OrderResponse(JSONObject json) throws JSONException {
        statusMessage = new ArrayList<String>();
        if (json == null) {
            throw new JSONException("JSONObject is null");
        }

        JSONObject dJson = LMJsonUtils.getJSONObject(json, "d");

        // A missing wrapper stops parsing before any field is read.
        if (dJson == null) {
            throw new JSONException("d not found");
        }

        statusCode = LMJsonUtils.getJSONInteger(dJson, "StatusCode");

        JSONArray messages = LMJsonUtils.getJSONArray(dJson, "StatusMessage");

        for (int i = 0; i < messages.length(); i++) {
            // Messages are appended in array order, so index 0 of the list matches the first JSON
            // message.
            statusMessage.add(messages.getString(i));

        }
        regnr = LMJsonUtils.getJSONInteger(dJson, "Regnr");

        JSONObject orderSummerResponse = LMJsonUtils.getJSONObject(dJson, "OrdreSummering");

        // If the helper returns null for a missing "OrdreSummering", the OrderSummaryResponse
        // constructor throws JSONException. A response without a summary therefore cannot be
        // parsed here.
        this.orderSummeryResponse = new OrderSummaryResponse(orderSummerResponse);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ArrayList<String> getStatusMessage() {
        return statusMessage;
    }

    public int getRegnr() {
        return regnr;
    }

    public OrderSummaryResponse getOrderSummeryResponse() {
        return orderSummeryResponse;
    }

}
