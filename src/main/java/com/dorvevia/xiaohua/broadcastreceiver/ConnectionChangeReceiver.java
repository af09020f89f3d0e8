/*
 * Watches connectivity broadcasts and warns the user about the current network. A notice dialog
 * appears when mobile data is connected, and a long toast appears when neither Wi‑Fi nor mobile is
 * connected. The dialog is built once in the constructor and reused by every later broadcast.
 */
package com.dorvevia.xiaohua.broadcastreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dorvevia.xiaohua.R;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	
	/**
	 * The dialog is only hidden by its button, never dismissed, so the same instance can be shown
	 * again on the next mobile connection.
	 */
	final private AlertDialog alertDialog ;
	
	public static interface NetStateChangeListner {
		public void onNetStateChanged();
	}
	
	public ConnectionChangeReceiver(Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage("您目前使用网路不是Wifi,继续使用可能会产生流量费用！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				alertDialog.hide();
			}
		});
		alertDialog = builder.create();
		// Touches outside do not close the dialog; only the button does.
		alertDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// flag turns true if either network is connected. Wi‑Fi alone sets it without showing the
		// dialog.
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a wifi or mobile radio report no info for that type
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
		if (NetworkInfo.State.CONNECTED == state) flag = true;
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED){
			flag = true;
			// Checking isShowing stops repeated show calls when several broadcasts arrive while
			// the notice is open.
			if(!alertDialog.isShowing())
				alertDialog.show();
		}

		// For example, Wi‑Fi DISCONNECTED and mobile CONNECTING leave flag false, so the toast
		// appears.
		if (!flag) {
			Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
		}
	}  
}
