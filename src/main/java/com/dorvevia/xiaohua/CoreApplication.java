/*
 * Process-wide application object that sets up shared services at startup, keeps a per-install id,
 * and stores liked item ids in the local database. onCreate publishes the instance, initialises
 * the image and data managers, then loads or creates the id through getGuid. Screens passed to
 * addActivity are tracked until their destroy callback fires, and onTerminate finishes any still
 * listed. New data is written to the database when the screens are hidden or the process
 * terminates. Like records go through DBManager, and their count is capped at COUNT_LIKE.
 */
package com.dorvevia.xiaohua;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.database.DBManager;
import com.dorvevia.xiaohua.model.database.ClicklikeRecord;
import com.dorvevia.xiaohua.model.database.UniqueidRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.lichsword.android.util.ImageManager;

public class CoreApplication extends Application {
	public final String TAG = CoreApplication.class.getSimpleName();
	/**
	 * Null until onCreate runs, so it can't be read from static initialisers that run earlier.
	 */
	public static CoreApplication sInstance ;
	
	//wap详情页
	public static final String URL_WAP_ITEM = "http://tu.jokes.example/wap/index.html?id=";
	//feedback url
	public static final String URL_FEED_BACK = "http://api.jokes.example/neiye/tuhaowan/api.php";
	//get item url
	public static final String URL_GET_ITEM = "http://api.jokes.example/neiye/tuhaowan/getlist.php";
	//commit share url
	public static final String URL_COMIT_SHARE = "http://api.jokes.example/neiye/tuhaowan/setshare.php";
	//commit like url
	public static final String URL_COMIT_LIKE = "http://api.jokes.example/neiye/tuhaowan/setlike.php";
	//get new update item(quantity)
	public static final String URL_GET_NEW_ITEM_COUNT = "http://api.jokes.example/neiye/tuhaowan/api.php?method=getTodayUpdate&guid=";
	//commit last exit time
	public static final String URL_COMMIT_LAST_EXIT = "http://api.jokes.example/neiye/tuhaowan/api.php?method=setLastShutdownTime&guid=";
		
	//send msg toast time
	public static int mToastTimes = 3000;
	
	//网络不可用提示
	public static String mStrLostNetworkString = "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff01";
	
	/**
	 * Filled by getGuid during onCreate; it stays empty if a newly generated id could not be
	 * saved.
	 */
	public static String uniqueid = "";
	
	public static final int COUNT_LIKE = 500; //点赞最多记录
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		sInstance = this;
		
		ImageManager.sInit(this);
		
		// The call is made only to build the singleton early; the result is discarded.
		DataManagerCenter.getInstance();//初始化
		
		//初始化UUID
		getGuid();

		// The activities field initialiser runs at construction, so the list exists before this
		// callback can fire.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}
	
	/**
	 * The added activities that are not destroyed yet.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	
    public void addActivity(Activity activity){
        activities.add(activity);
    }

	
	@Override
	public void onTerminate(){
		// Finishes only the screens registered through addActivity that have not been destroyed
		// yet.
		for (Activity activity : activities) { 
            activity.finish();
        }

		DataManagerCenter.getInstance().recordNewdatas2Db();
		
		super.onTerminate();
	}

	/**
	 * onTerminate never runs on a device, so the data is written as soon as the app's screens
	 * are hidden, before the system may kill the process.
	 */
	@Override
	public void onTrimMemory(int level){
		super.onTrimMemory(level);
		// Every level from TRIM_MEMORY_UI_HIDDEN upward triggers the save, so one backgrounding
		// can write more than once.
		if(level >= TRIM_MEMORY_UI_HIDDEN){
			DataManagerCenter.getInstance().recordNewdatas2Db();
		}
	}
	
	
	public String setGuid() {
	    // Removing the four hyphens turns the 36-character UUID text into 32 hex characters.
	    String uuid = UUID.randomUUID().toString().replace("-", "");
	        
	    //将uuid保存到数据库中
	    UniqueidRecord uniqueRec = new UniqueidRecord();
	    uniqueRec.setContent(uuid);
	    DBManager dbManager = DBManager.getInstance();
	    //是否保存成功
	    if(!dbManager.addUniqueid(uniqueRec)){
	    	// Callers then get an empty id rather than one that is not in the database.
	    	uuid = ""; //保存失败  uuid = ""
	    }
	    uniqueid = uuid;
	    return uniqueid;
	}
		
	public String getGuid() {		
	    DBManager dbManager = DBManager.getInstance();
	    UniqueidRecord uniqueRec = dbManager.queryUniqueid();
	    // The stored id is reused, so a new one is generated only when none is found.
	    if (uniqueRec != null){
	    	uniqueid = uniqueRec.getGuid();
	    }else{
	    	uniqueid = setGuid();
	    }
		return uniqueid; 
	}
	
	
	public boolean hasLikeid(String likeid){
		boolean result = false;
		
		ClicklikeRecord clicklikeRecord = new ClicklikeRecord();
		clicklikeRecord.setContent(likeid);
		DBManager dbManager = DBManager.getInstance();
	    // A lookup with a record carrying only the id; any match means the item was already liked.
	    ClicklikeRecord likeidRec = dbManager.queryLikeid(clicklikeRecord);
	    if(likeidRec != null){
	    	result = true;
	    }
	     
		return result;
		
	}
	
	public void addLikeid(String likeid){
		ClicklikeRecord record = new ClicklikeRecord();
		record.setContent(likeid);
		
        DBManager dbManager = DBManager.getInstance();
        dbManager.addLikeid(record);
        
        // The check follows the insert, so the 501st stored id calls deleteLikeid, while the 500th
        // does not.
        if(dbManager.getCountLikeid() > COUNT_LIKE){
        	deleteLikeid();
        }
		
	}
	
    public void deleteLikeid(){
    	DBManager dbManager = DBManager.getInstance();
    	dbManager.deleteLikeid();
    }
}
