/*
 * An empty public class with no fields or methods.
 */
package dk.telravio.android.control.toolbar;

public class LMToolBar {
}
