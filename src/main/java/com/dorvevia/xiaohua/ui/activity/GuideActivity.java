/*
 * Shows a two-page guide in a FlipViewController: page 0 is a welcome image and page 1 an empty
 * item page. Any flip opens MainFlipActivity, marks the guide as shown in the app config, saves
 * that config through DBManager, cancels the hint task and finishes. While the guide is visible, a
 * daemon Timer posts EVENT_ON_TIMER to mHandler, first after 2 seconds and then every 8, and the
 * handler shows a hint toast unless the activity is finishing. Pausing cancels the task, resuming
 * schedules a fresh one and onDestroy cancels the timer itself.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.database.DBManager;
import com.dorvevia.xiaohua.model.database.AppConfigRecord;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends Activity implements View.OnClickListener {

	private final int EVENT_ON_TIMER = 256;
	
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreApplication.sInstance.addActivity(this);
		
		adapter = new FlipAdapter();
		setContentView(R.layout.activity_guide);
		FlipViewController flipView = (FlipViewController) findViewById(R.id.guidFlipView);
		flipView.setAdapter(adapter);
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
			
			@Override
			public void onViewFlipped(View view, int position) {
				Intent intent = new Intent(GuideActivity.this, MainFlipActivity.class);
	            GuideActivity.this.startActivity(intent);		
	            overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);     
	    		AppConfigRecord cfg = DataManagerCenter.getInstance().getmAppCfg();
	    		// The flag is set only when a config record was loaded; the database call follows
	    		// in either case.
	    		if(cfg != null)
	    		{
	    			cfg.setHasShowGuid("true");
	    		}
	    		DBManager dbManager =  DBManager.getInstance();
	    		dbManager.updateAppCfgIfNoInsert(cfg);
	    		// Stops hints, so no toast appears after the guide has handed over to the main
	    		// activity.
	    		if(mTimer != null && mTimerTask != null){
		            mTimerTask.cancel();
		        }
	    		GuideActivity.this.finish();
			}
		});
		flipView.setMshowTipsView(false);
		flipView.testAutoFlipAnimation();
		
		// Created on the main thread, so messages sent from the timer thread run here, where a
		// toast can be shown.
		mHandler = new Handler() {  
            public void handleMessage(Message msg) {   
                switch (msg.what) { 
                	case EVENT_ON_TIMER:
                	{
                		if(!GuideActivity.this.isFinishing()){
                    		Toast.makeText(GuideActivity.this, "向上翻页继续！", Toast.LENGTH_SHORT).show();
                		}
                		break;
            		}
                }
                super.handleMessage(msg);   
            }
        };
        // A daemon timer thread does not keep the process alive on its own.
        mTimer = new Timer(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mTimer != null && mTimerTask != null){
            mTimerTask.cancel();
        }
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startHintTimer();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the timer thread with the activity.
		if(mTimer != null){
			// A cancelled Timer ends its thread and can accept no new tasks; the activity does not
			// schedule again after this.
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * A TimerTask can be scheduled only once, so each call cancels the old task and schedules a
	 * new one; without the cancel, every resume would add another hint stream. For example, a
	 * resume at 0 s gives hints at 2 s, 10 s, 18 s and so on.
	 */
	public void startHintTimer() {
        if(mTimer != null){
            if(mTimerTask != null){
                mTimerTask.cancel(); //将原任务从队列中移除
            }
            mTimerTask = new MyTimerTask();
            mTimer.schedule(mTimerTask, 2000, 8000); //延时2秒，每隔8秒执行一次run方法
        }
    }
	class MyTimerTask extends TimerTask {
        @Override
        public void run() {
        	// Runs on the timer thread and only hands the event to mHandler.
        	mHandler.sendEmptyMessage(EVENT_ON_TIMER);
        }
    }
	private Handler mHandler;  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	private class FlipAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			 return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret ;
			// A recycled view is returned as it is, whatever its position, and only new views are
			// built for pages 0 and 1.
			if (convertView == null) {
				if (position == 0) {
					ImageView image = new ImageView(GuideActivity.this);
					image.setBackgroundResource(R.drawable.pic_welcome_guide);
					ret = image;
				} else {
					MyXiaohuaItem uiItem = new MyXiaohuaItem(GuideActivity.this);
					uiItem.setBackgroundResource(R.color.color_global_bg);
					uiItem.getmUidata().imageView.setImageResource(R.drawable.pic_first_welcome);
					uiItem.getmUidata().txtTitle.setText("");
					uiItem.getmUidata().mGifFlagView.setVisibility(View.GONE); //do not show gif flag
					ret = uiItem;
				}
			} else {
				ret = convertView;
			}
			return ret;
		}
	}
	private FlipAdapter adapter;

}
