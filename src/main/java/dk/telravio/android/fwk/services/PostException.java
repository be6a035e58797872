package dk.telravio.android.fwk.services;

/**
 * The server answered a post with an error status, or with a body that is not JSON. It is not an
 * IOException, so it is not shown as being offline.
 */
public class PostException extends Exception {

	private static final long serialVersionUID = -2890364471925538374L;

	private final String body;

	public PostException(int responseCode, String responseMessage, String body) {
		super(buildMessage(responseCode, responseMessage, body));
		this.body = body;
	}

	/**
	 * The error body as the server sent it, or null when there was none.
	 */
	public String getBody() {
		return body;
	}

	private static String buildMessage(int responseCode, String responseMessage, String body) {
		String message = "HTTP " + responseCode + (responseMessage != null ? " " + responseMessage : "");
		if (body != null && body.trim().length() > 0) {
			message += ": " + body.trim();
		}
		return message;
	}
}
