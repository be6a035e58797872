/*
 * Normalises a phone number by trimming, removing every space and prefixing "+45 " when no
 * two-digit international prefix is found.
 */
package dk.telravio.android.control.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Formatter {

    public static String ensureProperPhoneNumber(String number) {

        if (number == null || number.equals("")) {
            return "";
        }

        number = number.trim().replace(" ", "");

        // Numbers without an international prefix are treated as Danish
        Pattern pattern = Pattern.compile("^(00[0-9]{2}|\\+[0-9]{2})");
        Matcher matcher = pattern.matcher(number);

        // For example, "12 34 56 78" becomes "12345678" and then "+45 12345678", while
        // "004512345678" matches "0045" and is returned unchanged.
        if (!matcher.find()) {
            number = "+45 " + number;
        }

        return number;
    }
}
