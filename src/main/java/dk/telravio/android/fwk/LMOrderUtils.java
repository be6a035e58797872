/*
 * Declares an empty class in the framework package; it has no members.
 */
package dk.telravio.android.fwk;

public class LMOrderUtils {
}
