package dk.telravio.android.fwk.model;

/**
 * For use with callbacks, and where you have nothing "real" to pass to the callback.
 * 
 */
public class Empty
{

}
