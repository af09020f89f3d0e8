/*
 * Registers this app's ID with the WeChat SDK each time the system delivers a broadcast this
 * receiver is subscribed to.
 */
package com.dorvevia.xiaohua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvevia.xiaohua.MyConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//将该app注册到微信
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(MyConstants.APP_ID);
	}
}
