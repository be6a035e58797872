package dk.telravio.android.fwk.model;

import java.io.Serializable;
import java.util.List;

/**
 * A key with its display value, as the service lists send them.
 */
public class KeyValuePair implements Serializable
{

	private static final long serialVersionUID = 4785601749823566131L;

	private String key;
	private String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value of the first pair whose key equals key, or "" when none does.
	 */
	public static String getValueFromKey(List<KeyValuePair> list, String key) {
		for (KeyValuePair pair : list) {
			if (key.equals(pair.getKey())) {
				return pair.getValue();
			}
		}
		return "";
	}
}
