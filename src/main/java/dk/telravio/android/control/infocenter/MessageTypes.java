package dk.telravio.android.control.infocenter;

/**
 * The info center's message groups: back orders, critical messages and general messages.
 */
public enum MessageTypes {
    RESTORDRE,
    KRITISKE,
    GENERELLE;
}
