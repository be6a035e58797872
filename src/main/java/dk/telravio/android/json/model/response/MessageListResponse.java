/*
 * Turns {"d": {"Besked": [...]}} into a list of MessageResponse objects, one per array element and
 * in array order. The constructor reads eight fields from each element and passes them to
 * addToTotalList, which builds the MessageResponse and appends it. A null reply or a null "d"
 * throws JSONException.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse {
	/**
	 * All messages
	 */
	private ArrayList<MessageResponse> messageList;

	/**
	 * @return the MessageList
	 */
	public ArrayList<MessageResponse> getMessageList() {
		return messageList;
	}

	public MessageListResponse(final JSONObject result) throws JSONException {

		if (result == null) {
			throw new JSONException("JSONObject is null");
		}

		JSONObject obj = LMJsonUtils.getJSONObject(result, "d");
		if (obj == null) {
			throw new JSONException("d not found");
		}

		JSONArray messageJsonArray = LMJsonUtils.getJSONArray(obj, "Besked");
		// The list is created before the loop because addToTotalList appends to it and would find
		// no list if called earlier.
		messageList = new ArrayList<MessageResponse>();

		for (int i = 0; i < messageJsonArray.length(); i++) {
			JSONObject msgObj = messageJsonArray.getJSONObject(i);

			String messageBody = LMJsonUtils.getJSONString(msgObj, "Beskrivelse", "");
			int fromApp = LMJsonUtils.getJSONInteger(msgObj, "FraApp");
			String fromAppName = LMJsonUtils.getJSONString(msgObj, "FraAppString", "");
			int messageId = LMJsonUtils.getJSONInteger(msgObj, "Id");
			String messageHeader = LMJsonUtils.getJSONString(msgObj, "KortBeskrivelse", "");
			// A message counts as unread when "Laest" yields no value. "Id", "FraApp", "Type" and
			// "Oprettet" are read with getters that take no fallback.
			boolean isRead = LMJsonUtils.getJSONBoolean(msgObj, "Laest", false);
			String createdDate = LMJsonUtils.getJSONString(msgObj, "Oprettet");

			int messageType = LMJsonUtils.getJSONInteger(msgObj, "Type");
			addToTotalList(messageType, messageBody, fromApp, fromAppName, messageId, messageHeader, isRead, createdDate);
		}
	}

	/**
	 * Argument order differs from the MessageResponse constructor: the message type comes first
	 * here and last there.
	 */
	private void addToTotalList(int prefMessageType, String messageBody, int fromApp, String fromAppName, int messageId,
			String messageHeader, boolean isRead, String createdDate) {

		MessageResponse msg = new MessageResponse(messageBody, fromApp, fromAppName, messageId, messageHeader, isRead,
				createdDate, prefMessageType);
		messageList.add(msg);

	}

}
