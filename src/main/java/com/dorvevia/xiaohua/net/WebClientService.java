/*
 * Fetches the body at a url as a string through HttpUtil.getSourceCode or
 * HttpUtil.getSourceCodePOST; only the first path logs the url and its result.
 */
package com.dorvevia.xiaohua.net;

import android.util.Log;

import org.lichsword.java.util.HttpUtil;

public class WebClientService
{
	public static final String TAG = WebClientService.class.getSimpleName();
	
	protected String retrieveContent(String url)
	{
		String strResult = HttpUtil.getSourceCode(url);
		Log.d(TAG, "url = " + url);
		Log.d(TAG, "result = " + strResult);
		return strResult;	
	}
	
	protected String retrieveContentPOST(String url)
	{		
		String strResult = HttpUtil.getSourceCodePOST(url);
		return strResult;	
	}

}
