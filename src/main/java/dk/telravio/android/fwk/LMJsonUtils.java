/*
 * Null-tolerant getters over org.json objects. Each one first checks that the key exists and is
 * not JSON null, then returns null, 0 or the caller's default when it does not. The boolean and
 * number getters test presence through getJSONString and then read the typed value. A value of the
 * wrong type still throws JSONException from org.json.
 */
package dk.telravio.android.fwk;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMJsonUtils {

	public static final int DEFAULT_JSON_INT = -1;

	/**
	 *
	 * Check utils used for get methods
	 */
	public static JSONArray getJSONArray(JSONObject pJSONObject, String pValueName) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			return pJSONObject.getJSONArray(pValueName);
		} else {
			return null;
		}
	}

	public static String getJSONString(JSONObject pJSONObject, String pValueName) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			return pJSONObject.getString(pValueName);
		} else {
			return null;
		}
	}

	public static String getJSONString(JSONObject pJSONObject, String pValueName, String pDefaultString) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			return pJSONObject.getString(pValueName);
		} else {
			return pDefaultString;
		}
	}

	/**
	 * Only the text "true", ignoring case, gives true. A present value such as "yes" or 1 gives
	 * false, and the default applies only when the key is absent or null.
	 */
	public static boolean getJSONBoolean(JSONObject pJSONObject, String pValueName, boolean pDefaultBoolean) throws JSONException {
		String value = getJSONString(pJSONObject, pValueName);
		if (value != null) {
			return Boolean.parseBoolean(value);
		} else {
			return pDefaultBoolean;
		}
	}

	public static float getJSONFloat(JSONObject pJSONObject, String pValueName) throws JSONException {
		String value = getJSONString(pJSONObject, pValueName);
		if (value != null) {
			// A present but non-numeric string makes getDouble throw JSONException. An absent
			// value gives 0, which cannot be told apart from a stored 0.
			return new Float(pJSONObject.getDouble(pValueName));
		} else {
			return 0;
		}
	}

	public static double getJSONDouble(JSONObject pJSONObject, String pValueName) throws JSONException {
		String value = getJSONString(pJSONObject, pValueName);
		if (value != null) {
			return new Double(pJSONObject.getDouble(pValueName));
		} else {
			return 0.0;
		}
	}

	public static BigDecimal getJSONBigDecimal(JSONObject pJSONObject, String pValueName, BigDecimal defaultValue) throws JSONException {
		BigDecimal returnValue = getJSONBigDecimal(pJSONObject, pValueName);

		if(returnValue != null){
			return returnValue;
		}else{
			return defaultValue;
		}
	}

	public static BigDecimal getJSONBigDecimal(JSONObject pJSONObject, String pValueName) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			// The value passes through a double, so BigDecimal.valueOf uses its shortest decimal
			// form: 0.1 stays 0.1, but digits beyond double precision are lost.
			return BigDecimal.valueOf(pJSONObject.getDouble(pValueName));
		} else {
			return null;
		}
	}

	public static Integer getJSONInteger(JSONObject pJSONObject, String pValueName) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			// getInt truncates fractions, so 2.7 becomes 2.
			return pJSONObject.getInt(pValueName);
		}
		else {
			return null;
		}
	}

	public static Integer getJSONInteger(JSONObject pJSONObject, String pValueName, Integer pDefaultValue) throws JSONException {
		if (pJSONObject.has(pValueName) && !pJSONObject.isNull(pValueName)) {
			return pJSONObject.getInt(pValueName);
		}
		else {
			return pDefaultValue;
		}
	}

	public static JSONObject getJSONObject(JSONObject result, String resource) throws JSONException {
		// Unlike the other getters, this checks only has(). An explicit JSON null reaches
		// getJSONObject and throws JSONException instead of returning null.
		if (result.has(resource)) {
			return result.getJSONObject(resource);
		}
		return null;
	}

}
