/*
 * Declares a class with no fields or methods.
 */
package dk.telravio.android.control.database;

public class _ShoppingCartDataItem {
}
