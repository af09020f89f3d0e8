package com.dorvevia.xiaohua.net.json;

import com.dorvevia.xiaohua.net.WebClientService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches content from a url and parses it as a json object.
 */
public class JsonClientService extends WebClientService{
		
	/**
	 * A body that fails to parse as a json object, including a null one, gives null here instead
	 * of an exception.
	 */
	protected JSONObject retrieveJson(String url) throws JSONException {
		JSONObject ret = null;
		String retrieveContent = super.retrieveContent(url);
		try {
			ret = new JSONObject(retrieveContent);
		} catch (Exception e) {
			// invalid or missing content yields null
		}
		return ret;
	}
	
	/**
	 * Same null-on-failure rule, but the content comes through the POST fetch.
	 */
	protected JSONObject retrieveJsonPOST(String url) throws JSONException {
		JSONObject ret = null;
		String retrieveContent = super.retrieveContentPOST(url);
		try {
			ret = new JSONObject(retrieveContent);
		} catch (Exception e) {
			// invalid or missing content yields null
		}
		return ret;
	}	
}
