/*
 * Actions a message update can request: mark read or delete.
 */
package dk.telravio.android.control.infocenter;

public enum MessageActions {
    READ,
    DELETE;
}
