package com.dorvevia.xiaohua.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.net.json.business.AllItemClientService;

import java.util.ArrayList;

/**
 * Loads one filter type's list into its own buffer. It reports back through the shared handler
 * with MSG_LOAD_FINISH and arg1 2.
 */
public class XiaoHuaHotDatasMgr
{
	protected static final int NUM_START_GET_DATA = 5;
	private String mUrl;
	protected Handler mHandler = null;
	private ArrayList<XiaohuaItemData> mDatas;

	public XiaoHuaHotDatasMgr(Handler h)
	{
		mHandler = h;
		mDatas = new ArrayList<XiaohuaItemData>();
	}

	public final ArrayList<XiaohuaItemData> getHotDatas()
	{
		return mDatas;
	}

	public void setmUrl(String mUrl)
	{
		synchronized (mDatas)
		{
			this.mUrl = mUrl;
			
		}
		
		// Cleared before the new fetch, and a fetch started for an earlier url adds nothing, so
		// items from the previous type do not mix in.
		synchronized (mDatas)
		{
			mDatas.clear();
		}
		
		Log.e("get_hot_item url : ",this.mUrl );
		asynGetNewDataFromServer();
		

	}

	public void asynGetNewDataFromServer()
	{
		// Each fetch loads the url it was started for.
		final String url = mUrl;
		Thread t = new Thread()
		{
			public void run()
			{
				ArrayList<XiaohuaItemData> tempList = AllItemClientService
						.getInstance().load(url);
				// A failed load sends no message, so listeners are not told and the list stays
				// empty.
				if (tempList != null)
				{
					synchronized (mDatas)
					{
						// Dropped once setmUrl has started another fetch. The same object is
						// compared: switching back to a type builds a new url string.
						if (url != mUrl)
						{
							return;
						}
						for (int i = 0; i < tempList.size(); i++)
						{
							mDatas.add(tempList.get(i));
						}
						
					}
					// arg1 = 2 表示热图数据加载完成
					Message msg = new Message();
					msg.what = DataManagerCenter.MSG_LOAD_FINISH;
					msg.arg1 = DataManagerCenter.MSG_PARAM_HOT_DATA;
					mHandler.sendMessage(msg);
				}

				super.run();
			}

		};

		t.start();
	}

}
