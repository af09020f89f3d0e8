/*
 * Launch screen that sets up analytics and picks the next activity. The guide is shown until the
 * stored config says it has been seen; otherwise it goes to the main flip screen. TBS statistics
 * are set up with the manifest channel in onCreate and shut down in onDestroy.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.database.AppConfigRecord;
import com.taobao.statistic.TBS;
import com.umeng.analytics.MobclickAgent;

import org.lichsword.android.core.activity.welcome.CoreWelcomeActivity;

public class WelcomeActivity extends CoreWelcomeActivity {

	/**
	 * Only the exact string "true" counts as seen; a missing config or any other value sends the
	 * user to GuideActivity.
	 */
	@Override
	protected Class<?> getMainActivityClass() {
		boolean haseShowGuide = false;
		AppConfigRecord cfg  = DataManagerCenter.getInstance().getmAppCfg();
		if(cfg != null)
		{
			if(cfg.getHasShowGuid().equals("true"))
			{
				haseShowGuide = true;
			}
		}
		return !haseShowGuide?GuideActivity.class:MainFlipActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreApplication.sInstance.addActivity(this);
		
		// Fallback channel, kept only when the package lookup throws.
		String pidString = "tao123";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);

			// The channel comes from the UMENG_CHANNEL meta-data entry in the manifest.
			pidString = appInfo.metaData.getString("UMENG_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		MobclickAgent.updateOnlineConfig(this);
		//初始化TBS统计
		TBS.setEnvironment(getApplicationContext());
		TBS.setKey("YOUR_TBS_APP_KEY","YOUR_TBS_APP_SECRET");
		TBS.setChannel(pidString);
		TBS.init();
	}
	
	@Override
	protected void onDestroy() {
		//关闭TBS统计
		TBS.uninit();
		// TBS is shut down before the activity finishes its own teardown.
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
