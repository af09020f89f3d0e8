package com.dorvevia.xiaohua.net.json.business;

import com.dorvevia.xiaohua.model.XiaohuaFilterMenuData;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.net.json.JsonClientService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllItemClientService extends JsonClientService{
	
	private final String KEY_LIST = "items";
	
	private static AllItemClientService sInstance = null;
	
	/**
	 * Creates the shared instance on first use; there is no locking around the null check.
	 */
	public static AllItemClientService getInstance(){
		
		if(null == sInstance){
			sInstance = new AllItemClientService();
		}
		return sInstance;
	}
	private AllItemClientService(){}
	
	
	/**
	 * Returns null, not an empty list, when the fetch fails or the "items" array is missing or
	 * empty. Every element of items must be a json object, otherwise the cast throws
	 * ClassCastException out of this method.
	 */
	public ArrayList<XiaohuaItemData> load(String url){
		JSONObject ret = null;
		ArrayList<XiaohuaItemData> datas = null;
		try{
			ret = retrieveJson(url);
			if(ret != null){
				//check is ok?
				JSONArray array = ret.optJSONArray(KEY_LIST);
				if(array != null && array.length() > 0){
					datas = new ArrayList<XiaohuaItemData>();
					
					int nCount = array.length();
					for(int i = 0; i < nCount; ++i)
					{
						JSONObject item = (JSONObject) array.get(i);
						XiaohuaItemData data = new XiaohuaItemData(item);
						datas.add(data);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return datas;
	}
	
	/**
	 * Returns true whenever a json object came back; inoutDatas then holds exactly the items it
	 * carried, and is empty when items is missing or empty. A failed fetch leaves it untouched.
	 */
	public boolean load(String url, ArrayList<XiaohuaItemData> inoutDatas){
		
		boolean bRet = false;
		JSONObject ret = null;
		try{
			ret = retrieveJson(url);
			if(ret != null){
				//check is ok?
				JSONArray array = ret.optJSONArray(KEY_LIST);
				// Cleared once a json object is in hand, so an empty answer leaves no old batch.
				inoutDatas.clear();
				if(array != null && array.length() > 0){
					
					int nCount = array.length();
					for(int i = 0; i < nCount; ++i)
					{
						JSONObject item = (JSONObject) array.get(i);
						XiaohuaItemData data = new XiaohuaItemData(item);
						inoutDatas.add(data);
					}
				}
				bRet = true;
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same rules as load(String), but it builds filter menu entries from the same "items" key.
	 */
	public ArrayList<XiaohuaFilterMenuData> loadMenu(String url) {
		JSONObject ret = null;
		ArrayList<XiaohuaFilterMenuData> datas = null;
		try{
			ret = retrieveJson(url);
			if(ret != null){
				//check is ok?
				JSONArray array = ret.optJSONArray(KEY_LIST);
				if(array != null && array.length() > 0){
					datas = new ArrayList<XiaohuaFilterMenuData>();
					
					int nCount = array.length();
					for(int i = 0; i < nCount; ++i)
					{
						JSONObject item = (JSONObject) array.get(i);
						XiaohuaFilterMenuData data = new XiaohuaFilterMenuData(item);
						datas.add(data);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return datas;
	}
}
