// Stand-in for the WeChat share SDK's API: no WeChat app is here (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** True when the request was handed on (the stand-in accepts each one). */
	boolean sendReq(SendMessageToWX.Req req);

	/** The installed WeChat's API level. */
	int getWXAppSupportAPI();
}
