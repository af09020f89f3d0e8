// Stand-in for the Weibo share SDK: no Weibo app or server is here. A registered app with a key
// sends each request with text; the last sent one is kept for a test to read.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShare";

	public static SendMessageToWeiboRequest sLastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean mRegistered;

			public boolean registerApp() {
				mRegistered = !TextUtils.isEmpty(appKey);
				return mRegistered;
			}

			public boolean sendRequest(SendMessageToWeiboRequest request) {
				if (!mRegistered || TextUtils.isEmpty(request.text)) {
					return false;
				}
				Log.i(TAG, "sendRequest " + request.text);
				sLastRequest = request;
				return true;
			}
		};
	}
}
