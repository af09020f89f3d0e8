// Stand-in for the WeChat share SDK's factory: no WeChat app is here, so each request is accepted
// and the last one is kept for a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	/** The API level the stand-in reports; a test may lower it. */
	public static int sWXAppSupportAPI = 0x21020001;
	public static String sRegisteredAppId;
	public static SendMessageToWX.Req sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				sRegisteredAppId = id;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "sendReq scene " + req.scene + ": " + req.message.title);
				sLastReq = req;
				return true;
			}

			public int getWXAppSupportAPI() {
				return sWXAppSupportAPI;
			}
		};
	}
}
