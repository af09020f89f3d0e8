// Stand-in for the Weibo share SDK's API: no Weibo app or server is here (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean registerApp();

	/** True when the request was sent. */
	boolean sendRequest(SendMessageToWeiboRequest request);
}
