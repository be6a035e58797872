/*
 * Receives a request's result; returning false from onError hands the error to the general
 * handler.
 */
package dk.telravio.android.fwk.services;

public abstract class CallBack<T> {
	
	public abstract void onSuccess(T res);
	
	public boolean onError(Exception ex) {
		return false;
	}
}
