/*
 * Holds the app's item list, the filter menu and the pending like and share ids, and runs each
 * network call on a worker thread whose result comes back as a message to one handler. Callers
 * queue a MSG_* code through the start and add methods; the handler starts a thread, the thread
 * posts a finish code, and the handler merges data and calls each registered DataChangeListener.
 * Main-list results pass through mNewDatas and are appended to mDatas on finish, while filter
 * indexes other than 0 are fetched by the hot-data manager, which posts its own finish message to
 * the same handler. recordNewdatas2Db saves the items around the current position plus the last
 * id, and the constructor reloads them when the saved config marks a normal exit.
 */
package com.dorvevia.xiaohua.business;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.database.DBManager;
import com.dorvevia.xiaohua.model.XiaohuaFilterMenuData;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.model.database.AppConfigRecord;
import com.dorvevia.xiaohua.model.database.ItemDataRecord;
import com.dorvevia.xiaohua.net.json.business.AllItemClientService;
import com.dorvevia.xiaohua.net.json.business.AllStatusClientService;

import java.util.ArrayList;

import org.lichsword.android.util.net.NetworkUtil;

/**
 * 
 * 应用程序对外接口数据类 单例模式 各个界面使用数据以及数据维护交互都在此类
 */
@SuppressLint("HandlerLeak")
public class DataManagerCenter
{
	private static final String TAG = DataManagerCenter.class.getSimpleName();
	/** 请求参数 display 的图片类型 **/
	private static String imageTypeDesc = "2";

	private static final int MAX_DATA_BUF_SIZE = 100;

	/** 写入数据库时，当前位置之前保留的条目数 **/
	private static final int MAX_RECORD_ITEM_IN_DB  = 10;
	
	// handler 多线程间的数据，界面更新操作的消息获取方法
	// case 那里只是处理哪些消息发的
	protected static final int MSG_LOAD_START = 1;
	protected static final int MSG_LOAD_FINISH = 2;
	protected static final int MSG_LIKE_COMMIT_START = 3;
	protected static final int MSG_LIKE_COMMIT_SUCCESS = 4;
	protected static final int MSG_FILTER_LOAD_START = 5;
	protected static final int MSG_FILTER_LOAD_FINISH = 6;
	protected static final int MSG_SHARE_COMMIT_START = 7;
	protected static final int MSG_SHARE_COMMIT_SUCCESS = 8;
	protected static final int MSG_GET_NEW_COUNT_START = 9;
	protected static final int MSG_GET_NEW_COUNT_SUCCESS = 10;

	/**
	 * Values for arg1 of MSG_LOAD_FINISH, which tell which list finished, since the main list and
	 * the hot-data manager both post that same code.
	 */
	protected static final int MSG_PARAM_ALL_DATA = 1;
	protected static final int MSG_PARAM_HOT_DATA = 2;

	/**
	 * Value of arg2 on a main-list MSG_LOAD_FINISH when the load reported success; any other value
	 * is handled as failure.
	 */
	protected static final int STATE_DOWN_NO_ERR = 1;
	protected static final int NUM_START_GET_DATA = 5;

	/**
	 * Created by getInstance on first call; building it also creates the handler below on the
	 * calling thread's looper.
	 */
	private static DataManagerCenter sInstance = null;
	/**
	 * Every add, remove, clear and notify loop takes this list's own lock.
	 */
	private final ArrayList<DataChangeListener> mListeners = new ArrayList<DataManagerCenter.DataChangeListener>();

	/**
	 * Index into menuDatas of the chosen filter; 0 is the built-in "all" entry, which selects
	 * mDatas.
	 */
	private int nCurFilterId = 0;
	/**
	 * Position in mDatas of the last seen item, found from the stored last id at start-up or set
	 * by setMainlistIdx; recordNewdatas2Db saves from here.
	 */
	private int mMainlistIdx = 0;

	private XiaoHuaHotDatasMgr mHotDatasMgr;//处理"热图"的数据类

	/**
	 * Keeps startDownloadAllData from queuing a second main-list load before the main list's
	 * MSG_LOAD_FINISH clears it.
	 */
	private boolean mIsDownloadingMainData = false;
	private boolean mIsNoNewDatas = false;//上次获取时服务器没有返回新数据
	
	//程序启动后，获取到更新数据的条数
	private String mNewItemCountString = "";
	
	// Dao层，应用程序数据的model
	private AppConfigRecord mAppCfg;

	/**
	 * 
	 * 在handler中处理数据,外界只需发送消息即可。
	 * 
	 * 例如：初始化数据 调用 DataManagerCenter.getInstance().startDownloadAllData();
	 * 相当于直接调用 一个 函数体
	 */
	protected Handler mHandler = new Handler()
	{
		// Runs on the looper the handler was built on, so listener calls and the merge into mDatas
		// happen there, while each network call is moved to a new Thread.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_LOAD_START:
				// Set by startDownloadAllData() when it queues this message, and cleared on the
				// main list's MSG_LOAD_FINISH, so at most one main-list request runs at a time.
				mIsDownloadingMainData = true;
				checkNetwork();
				loadStart();
				break;
			case MSG_LOAD_FINISH:
				// The hot-data manager posts this same code with arg1 set to MSG_PARAM_HOT_DATA;
				// that result must not clear mIsDownloadingMainData, which belongs to the
				// main-list load.
				if (MSG_PARAM_HOT_DATA == msg.arg1)
				{
					// 热图数据传回
					notifyDownloadCompleted(true);
				} else
				{
					// 默认标识全图传回
					loadFinish(STATE_DOWN_NO_ERR == msg.arg2);
					mIsDownloadingMainData = false;
				}
				break;
			case MSG_LIKE_COMMIT_START:
				likeCommitStart();
				break;
			case MSG_LIKE_COMMIT_SUCCESS:
				likeCommitFinish();
				break;

			case MSG_FILTER_LOAD_START:
				checkNetwork();
				loadFilterMenu();
				break;
			case MSG_FILTER_LOAD_FINISH:
				loadFinishFilterMenu();
				break;

			case MSG_SHARE_COMMIT_START:
				shareCommitStart();
				break;
			case MSG_SHARE_COMMIT_SUCCESS:
				shareCommitFinish();
				break;

			case MSG_GET_NEW_COUNT_START:
				startGetNewItemCount();
				break;

			case MSG_GET_NEW_COUNT_SUCCESS:
				notifyGetNewItemCountCompleted();

			default:
				break;
			}

			super.handleMessage(msg);
		}

		// Tells listeners the menu is ready; it runs after the worker thread has appended whatever
		// it fetched, including when the fetch returned null.
		private void loadFinishFilterMenu()
		{
			if (null == menuDatas)
			{
				return;
			}

			synchronized (mListeners)
			{
				for (DataChangeListener l : mListeners)
				{
					l.onFilterItemDataDownloadCompleted();
				}
			}

		}

		// Fetched topic entries are appended after the built-in "all" entry, so fetched types
		// start at index 1; a second call appends again without removing earlier entries.
		private void loadFilterMenu()
		{
			Thread t = new Thread()
			{
				public void run()
				{
					String url = "http://api.content.example/neiye/tuhaowan/getlist.php";

					/** 请求参数 guid 用户唯一标识符 type 列表类型 **/
					url += "?guid=" + CoreApplication.uniqueid;
					url += "&type=" + "topic";
					ArrayList<XiaohuaFilterMenuData> temp = AllItemClientService
							.getInstance().loadMenu(url);
					if (temp != null)
					{
						synchronized (menuDatas)
						{
							for (XiaohuaFilterMenuData data : temp)
							{
								menuDatas.add(data);
							}
						}

					}
					// Sent even when loadMenu returned null, so listeners still hear back.
					mHandler.sendEmptyMessage(MSG_FILTER_LOAD_FINISH);
					super.run();
				}
			};

			t.start();
		}

		// This runs only after a successful commit. The sent ids left the pending list when the
		// commit started; on failure they go back and are sent again with the next new id.
		private void likeCommitFinish()
		{

		}

		private void shareCommitFinish()
		{

		}

		// Sends the ids in mNewDatas as the read list, then passes mNewDatas to
		// AllItemClientService.load; loadFinish later appends whatever mNewDatas holds to mDatas
		// on the handler's thread.
		private void loadStart()
		{
			Thread t = new Thread()
			{
				public void run()
				{
					String url = "http://api.content.example/neiye/tuhaowan/getlist.php";

					/** 请求参数 guid 用户唯一标识符 display 图片类型 read 已读列表 **/
					url += "?guid=" + CoreApplication.uniqueid;
					url += "&display=" + getImageTypeDesc();
					url += "&read=";
					url = fillReadList(url);

					boolean isGetOk = AllItemClientService.getInstance().load(
							url, mNewDatas);

					Log.e("get_new_item url : ", url);
					Message msg = new Message();
					msg.what = MSG_LOAD_FINISH;
					msg.arg1 = MSG_PARAM_ALL_DATA;// 全图数据
					// On failure loadFinish skips the merge but still tells listeners with false.
					msg.arg2 = (isGetOk) ? STATE_DOWN_NO_ERR : 0;// 状态
					mHandler.sendMessage(msg);

					super.run();
				}

			};

			t.start();

		}

		// Each new like id queues one start message and so one thread; the first thread to run
		// takes every pending id, and later ones find the list empty, return false and post
		// nothing.
		private void likeCommitStart()
		{
			Thread t = new Thread()
			{
				public void run()
				{
					boolean isSuccess = commitLike();
					if (isSuccess)
					{
						mHandler.sendEmptyMessage(MSG_LIKE_COMMIT_SUCCESS);
					}
					super.run();
				}
			};

			t.start();

		}

		// Completion is posted only on success, though getNewItemCount has already stored the
		// count text by then.
		private void startGetNewItemCount()
		{
			Thread t = new Thread()
			{
				public void run()
				{
					boolean isSuccess = getNewItemCount();
					if (isSuccess)
					{
						mHandler.sendEmptyMessage(MSG_GET_NEW_COUNT_SUCCESS);
					}
					super.run();
				}
			};
			t.start();
		}

		private void shareCommitStart()
		{

			Thread t = new Thread()
			{
				public void run()
				{
					boolean isSuccess = commitShare();
					if (isSuccess)
					{
						mHandler.sendEmptyMessage(MSG_SHARE_COMMIT_SUCCESS);
					}
					super.run();
				}
			};

			t.start();
		}

		// Example: with ids 12 and 15 in mNewDatas the URL ends in read=12,15, with a trailing
		// comma; with none it ends in read= alone.
		protected String fillReadList(String targetURL)
		{
			// 填充阅读列表的具体实现
			for (XiaohuaItemData item : mNewDatas)
			{
				targetURL += item.getId();
				targetURL += ",";
			}
			return targetURL;
		}

		// The pending ids are taken out under the list's lock: an id added meanwhile waits for
		// its own commit, and no id goes out twice.
		private ArrayList<String> takePendingIds(ArrayList<String> pending)
		{
			synchronized (pending)
			{
				ArrayList<String> ids = new ArrayList<String>(pending);
				pending.clear();
				return ids;
			}
		}

		private boolean commitShare()
		{
			boolean isSuccess = false;
			String url = "http://api.content.example/neiye/tuhaowan/setshare.php";
			String shareParamString = "&id=";
			ArrayList<String> ids = takePendingIds(mShareIdList);
			if (ids.isEmpty())
			{
				return false;
			}
			for (String id : ids)
			{
				shareParamString += id + ",";
			}
			// Example: pending ids 7 and 9 give setshare.php?guid=<uid>&id=7,9, with the ids in
			// the order they were added.
			url += "?guid=" + CoreApplication.uniqueid + shareParamString;
			Log.e(TAG, "=========this url ++++++++++++++++++++" + url);
			try
			{
				isSuccess = AllStatusClientService.getInstance().load(url);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// A thrown exception leaves isSuccess false, so the taken ids go back to the pending
			// list just as on a refused request.
			if (!isSuccess)
			{
				synchronized (mShareIdList)
				{
					mShareIdList.addAll(ids);
				}
			}
			return isSuccess;
		}

		// Same steps as commitShare, but with mlikeIdList and setlike.php.
		private boolean commitLike()
		{
			boolean isSuccess = false;
			String url = "http://api.content.example/neiye/tuhaowan/setlike.php";
			String likeParamString = "&id=";
			ArrayList<String> ids = takePendingIds(mlikeIdList);
			if (ids.isEmpty())
			{
				return false;
			}
			for (String id : ids)
			{
				likeParamString += id + ",";
			}
			url += "?guid=" + CoreApplication.uniqueid + likeParamString;
			Log.e(TAG, "=========this url ++++++++++++++++++++" + url);
			try
			{
				isSuccess = AllStatusClientService.getInstance().load(url);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!isSuccess)
			{
				synchronized (mlikeIdList)
				{
					mlikeIdList.addAll(ids);
				}
			}
			return isSuccess;
		}
		
		private boolean getNewItemCount()
		{
			boolean isSuccess = false;
			String url = "http://api.content.example/neiye/tuhaowan/api.php?method=getTodayUpdate&guid=";
			url += CoreApplication.uniqueid;
			
			Log.e(TAG, "=========this url ++++++++++++++++++++" + url);
			try
			{
				StringBuffer stringBuffer = new StringBuffer();
				isSuccess = AllStatusClientService.getInstance().getItemCount(url, stringBuffer);
				// Stored whenever getItemCount returns without throwing, even if it returned
				// false.
				setmNewItemCountString(stringBuffer.toString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return isSuccess;
		}

	};

	// 更新UI线程
	public interface DataChangeListener
	{
		/**
		 * 数据下载完成
		 * 
		 * @param isResult
		 *            true成功，false失败
		 */
		public void onDataDownloadCompleted(boolean isResult);

		/**
		 * filter item 下载完成，回调此方法
		 */
		public void onFilterItemDataDownloadCompleted();

		/**
		 * filter type 切换
		 */
		public void onSwitchFilterType();
		
		/**
		 * 获取更新条数的
		 */
		public void onGetNewItemCountCompleted();
	}

	/** 程序总数据列表 **/
	private ArrayList<XiaohuaItemData> mDatas = new ArrayList<XiaohuaItemData>();

	/** 新下载的数据集。 **/
	private ArrayList<XiaohuaItemData> mNewDatas = new ArrayList<XiaohuaItemData>();

	/**
	 * Ids waiting to be sent; the add methods put ids in, commit threads take them out, and failed
	 * commits put them back, each under the list's lock.
	 */
	private ArrayList<String> mlikeIdList = new ArrayList<String>();
	private ArrayList<String> mShareIdList = new ArrayList<String>();

	/**
	 * Index 0 is the "all" entry the constructor adds; fetched topics follow it, and
	 * setnCurFilterType looks up its argument in this list.
	 */
	private ArrayList<XiaohuaFilterMenuData> menuDatas = new ArrayList<XiaohuaFilterMenuData>();

	/**
	 * Needs a thread with a looper, since the handler field is built with the default Handler
	 * constructor before this body runs.
	 */
	private DataManagerCenter()
	{

		XiaohuaFilterMenuData firstItem = new XiaohuaFilterMenuData();
		firstItem.setName(CoreApplication.sInstance.getResources().getString(
				R.string.filt_main_title));
		firstItem.setType("all");
		menuDatas.add(firstItem);

		mHotDatasMgr = new XiaoHuaHotDatasMgr(mHandler);

		DBManager cfgDB = DBManager.getInstance();
		mAppCfg = cfgDB.queryAppConfig();
		if (mAppCfg == null)
		{
			mAppCfg = new AppConfigRecord();
			mMainlistIdx = 0;
		} else
		{
			if (mAppCfg.isNormalExit())
			{
				// 读上一次的数据
				ArrayList<ItemDataRecord> dbDatas = cfgDB.queryAllItemdata();
				if (dbDatas != null)
				{
					for (ItemDataRecord record : dbDatas)
					{
						XiaohuaItemData item = new XiaohuaItemData(record);
						mDatas.add(item);

						// Records saved with the new flag "true" go into mNewDatas as well, so
						// they are sent again in the read list and merged again by the next
						// successful load.
						if (record.getIsNewItem().equals("true"))
						{
							mNewDatas.add(item);
						}

					}
				}
			}

			// If no item matches the stored last id, mMainlistIdx stays 0.
			if (!mDatas.isEmpty())
			{
				int listSize = mDatas.size();
				for (int idx = 0; idx < listSize; idx++)
				{
					XiaohuaItemData item = mDatas.get(idx);
					if (item != null
							&& item.getId().equals(mAppCfg.getLastId()))
					{
						mMainlistIdx = idx;
						break;
					}
				}
			}
		}

		startDownloadFilterMenuData();

		// With restored data the listeners are told at once and no download starts; otherwise the
		// main list is loaded.
		if (mDatas.isEmpty())
		{
			startDownloadAllData();
		} else
		{
			notifyDownloadCompleted(true);
		}

	}

	/**
	 * 触发加载数据
	 */
	public void startDownloadAllData()
	{
		// Set here as well as in the handler, so two calls before the handler runs queue only one
		// MSG_LOAD_START.
		if (!mIsDownloadingMainData)
		{
			mIsDownloadingMainData = true;
			mHandler.sendEmptyMessage(MSG_LOAD_START);
		}
	}

	/**
	 * 触发加载menu 数据
	 */
	public void startDownloadFilterMenuData()
	{
		mHandler.sendEmptyMessage(MSG_FILTER_LOAD_START);
	}

	public int getnCurFilterId()
	{
		return nCurFilterId;
	}

	/**
	 * Returns the live list: filter 0 gives mDatas, any other index the hot-data manager's list,
	 * which setnCurFilterType clears and refills in the background.
	 */
	public final ArrayList<XiaohuaItemData> getItemDatas()
	{
		if (0 == nCurFilterId)
		{
			// 0 是 默认的 显示全部加载的项目
			return mDatas;
		} else
		{
			return mHotDatasMgr.getHotDatas();
		}
	}

	public final ArrayList<XiaohuaFilterMenuData> getFilterMenuData()
	{
		return menuDatas;
	}

	/**
	 * Ids already pending are ignored. Once a commit has taken the list, the same id can be sent
	 * again.
	 */
	public void addLikeId(String id)
	{
		boolean bExist = false;
		synchronized (mlikeIdList)
		{
			for (String itemId : mlikeIdList)
			{
				if (itemId.equals(id))
				{
					bExist = true;
					break;
				}
			}

			// The start message is queued only for an id not already pending, inside the same lock
			// as the check.
			if (!bExist)
			{
				mlikeIdList.add(id);
				mHandler.sendEmptyMessage(MSG_LIKE_COMMIT_START);
			}
		}
	}

	public void addShareId(String id)
	{
		boolean bExist = false;
		synchronized (mShareIdList)
		{
			for (String itemId : mShareIdList)
			{
				if (itemId.equals(id))
				{
					bExist = true;
					break;
				}
			}

			if (!bExist)
			{
				mShareIdList.add(id);
				mHandler.sendEmptyMessage(MSG_SHARE_COMMIT_START);
			}
		}

	}

	public static DataManagerCenter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DataManagerCenter();
		}
		return sInstance;
	}

	/**
	 * The result lands in mNewItemCountString; listeners get onGetNewItemCountCompleted only when
	 * the call succeeded.
	 */
	public void startGetNewCount()
	{
		mHandler.sendEmptyMessage(MSG_GET_NEW_COUNT_START);
	}
	
	/**
	 * 通知
	 */
	protected final void notifyDownloadCompleted(boolean isSuccess)
	{
		synchronized (mListeners)
		{
			for (DataChangeListener l : mListeners)
			{
				if (l != null)
				{
					l.onDataDownloadCompleted(isSuccess);
				}
			}
		}
	}

	protected final void notifyFilterChooseChange()
	{
		synchronized (mListeners)
		{
			for (DataChangeListener l : mListeners)
			{
				if (l != null)
				{
					l.onSwitchFilterType();
				}
			}
		}
	}
	
	protected final void notifyGetNewItemCountCompleted()
	{
		synchronized (mListeners)
		{
			for (DataChangeListener l : mListeners)
			{
				if (l != null)
				{
					l.onGetNewItemCountCompleted();
				}
			}
		}
	}

	/**
	 * 添加对应的调用界面。 想更新哪个ui跟manager交流就调addlistener把那个界面添加上即可
	 */
	public final void addListener(DataChangeListener l)
	{
		synchronized (mListeners)
		{
			if (!mListeners.contains(l))
			{
				mListeners.add(l);
			}
		}
	}
	/**
	 * 删除对应的调用界面
	 */
	public final void removeListener(DataChangeListener l)
	{
		synchronized (mListeners)
		{
			mListeners.remove(l);
		}
	}

	public final void clearListeners()
	{
		synchronized (mListeners)
		{
			mListeners.clear();
		}
	}

	public String getImageTypeDesc()
	{
		return imageTypeDesc;
	}

	public void setImageTypeDesc(String imageTypeDesc)
	{
		this.imageTypeDesc = imageTypeDesc;
	}

	/**
	 * Example: with menu entries all, a and b, choosing 2 builds
	 * getlist.php?guid=<uid>&display=<image type>&type=<type of entry 2>, and the hot-data manager
	 * clears its list and fetches it; listeners hear of the switch before the data arrives.
	 * Choosing the current index, or one at or past the menu's size, does nothing.
	 */
	public void setnCurFilterType(int nCurFilterType)
	{

		if (nCurFilterType == nCurFilterId)
		{
			return;
		}

		if (nCurFilterType >= menuDatas.size())
		{
			return;
		}
		String url = "http://api.content.example/neiye/tuhaowan/getlist.php";

		/** 请求参数 guid 用户唯一标识符 display 图片类型 type 过滤器类型 **/
		url += "?guid=" + CoreApplication.uniqueid;
		url += "&display=" + getImageTypeDesc();
		url += "&type=";
		url += menuDatas.get(nCurFilterType).getType();

		mHotDatasMgr.setmUrl(url);

		// Set after the fetch is started, so a listener asking getItemDatas on the switch sees the
		// hot list, emptied and being refilled.
		nCurFilterId = nCurFilterType;
		notifyFilterChooseChange();
	}

	/**
	 * Only a successful load changes mDatas or mIsNoNewDatas; listeners are told in both cases
	 * with the same flag.
	 */
	private void loadFinish(boolean isOK)
	{
		if (isOK)
		{
			synchronized (mNewDatas)
			{
				// 记录本次是否没有获取到新数据，再把新数据并入总列表
				mIsNoNewDatas =  mNewDatas.isEmpty();
				for (XiaohuaItemData data : mNewDatas)
				{
					mDatas.add(data);
				}
				
			}
		}
		notifyDownloadCompleted(isOK);
	}

	/**
	 * 是否显示获取到的新数据的提示，mNewItemCountString是否不等于“0”，true则显示“有xx条新数据” false 不显示
	 */
	public boolean isShowNewItemTips()
	{
		if (getmNewItemCountString().equals("") || getmNewItemCountString().equals("0"))
		{
			return false;
		} else
		{
			return true;
		}
	}
	
	/**
	 * 程序将要退出。发给服务器本次最后退出时间
	 */
	public void commitLastExit()
	{
		// The result is ignored and any exception is only printed, so nothing is retried.
		Thread t = new Thread()
		{
			public void run()
			{
				String url = "http://api.content.example/neiye/tuhaowan/api.php?method=setLastShutdownTime&guid=";
				url += CoreApplication.uniqueid;

				Log.e(TAG, "=========this url ++++++++++++++++++++" + url);
				try
				{
					AllStatusClientService.getInstance().load(url);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				super.run();
			}

		};

		t.start();
	}

	/**
	 * Only warns with a toast; the caller goes on with its request either way.
	 */
	@SuppressLint("ShowToast")
	private void checkNetwork()
	{
		// 有网络则跳过。
		if (NetworkUtil.isNetworkAvailable(CoreApplication.sInstance))
		{
			return;
		}

		String lostNetwork = CoreApplication.mStrLostNetworkString;
		Toast.makeText(CoreApplication.sInstance, lostNetwork,
				CoreApplication.mToastTimes).show();

	}

	public boolean isNoNewDatas()
	{
		return mIsNoNewDatas;
	}

	/**
	 * Rewrites the stored item table: it is cleared, then the last id and normal-exit flag are
	 * saved, then items from up to MAX_RECORD_ITEM_IN_DB before the current position to the end
	 * are stored. With an empty mDatas the config is not updated.
	 */
	public void recordNewdatas2Db()
	{
		DBManager cfgDB = DBManager.getInstance();
		cfgDB.clearItemData();

		// 记录mdata
		if (!mDatas.isEmpty())
		{

			// Example: 20 items with index 25 clamp to 19, so newid starts at 9 and items 9 to 19
			// are written.
			if (mMainlistIdx >= mDatas.size())
			{
				mMainlistIdx = mDatas.size() - 1;
			}

			mAppCfg.setLastId(mDatas.get(mMainlistIdx).getId());
			mAppCfg.setNormalExit(true);
			cfgDB.updateAppCfgIfNoInsert(mAppCfg);

			int newid = mMainlistIdx - MAX_RECORD_ITEM_IN_DB;
			if (newid < 0)
			{
				newid = 0;
			}

			while (newid < mDatas.size())
			{
				ItemDataRecord record = new ItemDataRecord();
				record.init(mDatas.get(newid));
				record.setIsNewItem("false");
				cfgDB.addItemData(record);
				newid++;
			}
		}

		// Items in mNewDatas are then written again with the flag "true", which the constructor
		// checks on the next start.
		if (!mNewDatas.isEmpty())
		{
			for (XiaohuaItemData itemData : mNewDatas)
			{
				ItemDataRecord record = new ItemDataRecord();
				record.init(itemData);
				record.setIsNewItem("true");
				cfgDB.updateItemData(record);
			}
		}
		Log.e(TAG, "recordNewdatas2Db: mNewDatas count:" + String.valueOf(mNewDatas.size()));
	}

	public AppConfigRecord getmAppCfg()
	{
		return mAppCfg;
	}

	public void setMainlistIdx(int idx)
	{
		this.mMainlistIdx = idx;
	}

	public int getmMainlistIdx()
	{
		return mMainlistIdx;
	}

	public String getmNewItemCountString()
	{
		return mNewItemCountString;
	}

	/**
	 * Capped by length, not by value: "1234" becomes "999" and "42" stays as it is.
	 */
	public void setmNewItemCountString(String newItemCount)
	{
		// 如果大于999条新数据则显示为999
		mNewItemCountString = newItemCount.length()>3?"999":newItemCount;
	}
}
