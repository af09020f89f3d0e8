/*
 * Relaunches the app after an update replaces it, but only when the broadcast names this package.
 * When external storage is available, the relaunch also needs an auto-start flag file in a cache
 * directory there. That file is deleted after launching, so it triggers only once.
 */
package com.dorvevia.xiaohua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvevia.xiaohua.MyConstants;

import java.io.File;

import org.lichsword.android.util.sdcard.StorageUtil;

public class OnUpgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
				&& intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {	
			
			// This stays null when external storage is unavailable. In that case the app launches
			// unconditionally and no file is deleted.
			File autostartFlag = null;
			File externalStorage = StorageUtil.getExternalStorageDirectory();
			if (externalStorage != null) {
				File cacheDir = new File(externalStorage, "tao123.xiaohua/cache");
				
				if(!cacheDir.exists())
					return;
				autostartFlag = new File(cacheDir, MyConstants.AUTO_START_FLAG_FILE);
				if(!autostartFlag.exists() )
					return;
			}
			
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(launchIntent);
			
			if (autostartFlag != null && autostartFlag.exists()) {
				autostartFlag.delete();
			}
		}
	}
}
