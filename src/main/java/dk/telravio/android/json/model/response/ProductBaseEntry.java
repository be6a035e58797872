/*
 * Declares an empty class with no fields or methods of its own.
 */
package dk.telravio.android.json.model.response;

public class ProductBaseEntry {

}
