/*
 * Fetches a json object from a url and treats its status field as a success flag, where only the
 * exact string "true" counts. Each call fetches anew, through retrieveJson, or through
 * retrieveJsonPOST for post. A null object or a JSONException yields false. One lazily made
 * instance is shared by all callers.
 */
package com.dorvevia.xiaohua.net.json.business;

import com.dorvevia.xiaohua.net.json.JsonClientService;

import org.json.JSONException;
import org.json.JSONObject;

public class AllStatusClientService extends JsonClientService{
	private final String KEY_STATUS ="status";
	private final String KEY_ITEM_COUNT = "count";
	
	private static AllStatusClientService sInstance;
	public static AllStatusClientService getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AllStatusClientService();
		}
		return sInstance;
	}
	private AllStatusClientService(){}
	
	public boolean load(String url) {
		boolean bRet = false;
		JSONObject ret = null;
		try{
			ret = retrieveJson(url);
			if(ret != null){
				//check is ok?
				String status = ret.optString(KEY_STATUS);
				
				// optString gives "" for a missing key, so status is never null here, and any
				// value other than "true" reads as failure.
				if(status.equals("true"))
				{
					bRet = true;
				}
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return bRet;
	}

	public boolean getItemCount(String url, StringBuffer count) {
		// Emptied first, so on a false return the caller's buffer holds nothing rather than an
		// older count.
		count.delete(0, count.length());
		boolean bRet = false;
		JSONObject ret = null;
		try{
			ret = retrieveJson(url);
			if(ret != null){
				//check is ok?
				String status = ret.optString(KEY_STATUS);
				
				if(status.equals("true")){
									
					// The count is appended as text; a missing count key appends "" while the call
					// still returns true.
					count.append(ret.optString(KEY_ITEM_COUNT));
					bRet = true;
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public boolean post(String url){
		boolean bRet = false;
		JSONObject ret = null;
		try{
			ret = retrieveJsonPOST(url);
			if(ret != null){
				//check is ok?
				String status = ret.optString(KEY_STATUS);
				
				if(status.equals("true"))
				{
					bRet = true;
				}
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return bRet;
	}
}
