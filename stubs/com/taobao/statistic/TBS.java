// Stand-in for the TBS statistics SDK: it only logs.
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

public class TBS {
	private static final String TAG = "TBS";

	public static void setEnvironment(Context context) {
		Log.i(TAG, "setEnvironment");
	}

	public static void setKey(String appKey, String appSecret) {
		Log.i(TAG, "setKey");
	}

	public static void setChannel(String channel) {
		Log.i(TAG, "setChannel " + channel);
	}

	public static void init() {
		Log.i(TAG, "init");
	}

	public static void uninit() {
		Log.i(TAG, "uninit");
	}
}
