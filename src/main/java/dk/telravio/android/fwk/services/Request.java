/*
 * Base for a typed backend call: the URL prefix is appended to Backend's server URL, createRequest
 * supplies the JSON body (null sends {}), and mapResponse turns the reply into T.
 */
package dk.telravio.android.fwk.services;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request <T> {

	private String urlPrefix;
	
	public Request(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}
	
	public String getUrlPrefix() {
		return urlPrefix;
	}
	
	public abstract JSONObject createRequest() throws JSONException, FileNotFoundException, IOException;
	
	public abstract T mapResponse(JSONObject jsonObj) throws JSONException;

}
