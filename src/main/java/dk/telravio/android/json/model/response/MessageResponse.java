package dk.telravio.android.json.model.response;

/**
 * isRead is the only mutable field, and setRead changes it on this instance only.
 */
public class MessageResponse {

	/**
	 * The message body
	 */
	private final String messageBody;

	/**
	 * The fromApp id
	 */
	private final int fromApp;

	/**
	 * The message id
	 */
	private final int messageId;

	/**
	 * The messageHeader (title)
	 */
	private final String messageHeader;

	/**
	 * True if the message has been read on the device already
	 */
	private boolean isRead;

	/**
	 * The date the message was created
	 */
	private final String createdDate;

	/**
	 * The type of message
	 */
	private final int messageType;

	/**
	 * The display name that goes with fromApp. It arrives as the third constructor argument, not
	 * in field order.
	 */
	private final String fromAppString;

	/**
	 * @return the messageBody
	 */
	public String getMessageBody() {
		return messageBody;
	}

	/**
	 * @return the fromApp
	 */
	public int getFromApp() {
		return fromApp;
	}

	/**
	 * @return the fromAppString
	 */
	public String getFromAppString() {
		return fromAppString;
	}

	/**
	 * @return the messageId
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * @return the messageHeader
	 */
	public String getMessageHeader() {
		return messageHeader;
	}

	/**
	 * @return the isRead
	 */
	public boolean isRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Parameter order is not field order: fromAppString is third and messageType is last. Swapping
	 * two String or two int arguments still compiles.
	 */
	public MessageResponse(String messageBody, int fromApp, String fromAppString, int messageId, String messageHeader,
			boolean isRead, String createdDate, int messageType) {
		super();
		this.messageBody = messageBody;
		this.fromApp = fromApp;
		this.messageId = messageId;
		this.messageHeader = messageHeader;
		this.isRead = isRead;
		this.createdDate = createdDate;
		this.messageType = messageType;
		this.fromAppString = fromAppString;

	}

}
