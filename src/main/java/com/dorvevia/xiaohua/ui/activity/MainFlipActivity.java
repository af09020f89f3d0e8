/*
 * Builds the main screen around a FlipViewController fed by MainFlipAdapter, with positions and
 * item lists kept in the shared DataManagerCenter. Pages reached by a drag go to onPageShown,
 * which marks items read, remembers the main-list position and asks for more data at the page past
 * the last item. Download, image and filter callbacks refresh the adapter or the dialogs. Clicks
 * on the shown page go to the like, share, filter and picture handlers. The listeners and the
 * connectivity receiver set in onCreate are released in onDestroy.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.MyConstants;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.broadcastreceiver.ConnectionChangeReceiver;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.ui.dialog.DailyUpdateTips;
import com.dorvevia.xiaohua.ui.dialog.FilterSelectDialog;
import com.dorvevia.xiaohua.ui.dialog.LikeAddAnimLayer;
import com.dorvevia.xiaohua.ui.dialog.ShareSelDialog;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lichsword.android.util.ImageManager;

/**
 * The main screen: pages through the items of DataManagerCenter, one MyXiaohuaItem a page, and
 * handles the page's like, share, filter and picture buttons.
 */
public class MainFlipActivity extends Activity implements View.OnClickListener,
		DataManagerCenter.DataChangeListener, ImageManager.OnImageDownloadListener {

	private static final int SHARE_WEIXIN = 0;
	private static final int SHARE_PENGYOU = 1;
	private static final int SHARE_WEIBO = 2;

	private FlipViewController mFlipView;
	private MainFlipAdapter mAdapter;
	private IWXAPI mWXApi;
	private IWeiboShareAPI mWeiboApi;
	private ConnectionChangeReceiver mConnectionReceiver;
	private ShareSelDialog mShareDialog;
	private FilterSelectDialog mFilterDialog;
	private DailyUpdateTips mDailyUpdateTips;
	private LikeAddAnimLayer mLikeAddAnimLayer;
	// the page whose share button opened the share dialog
	private MyXiaohuaItem mSharePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreApplication.sInstance.addActivity(this);
		setContentView(R.layout.activity_main);

		DataManagerCenter dataCenter = DataManagerCenter.getInstance();
		mAdapter = new MainFlipAdapter(this);
		mFlipView = new FlipViewController(this);
		// With no adapter yet, setSelection only stores the index, so setAdapter below binds the
		// remembered page first, clamped to the adapter's count; for example a stored 12 with 5
		// pages shows page 4.
		mFlipView.setSelection(dataCenter.getmMainlistIdx());
		mFlipView.setAdapter(mAdapter);
		mFlipView.setMshowTipsView(true);
		// The flip listener runs only for pages reached by a drag, not for pages shown by
		// setSelection or setAdapter, so the first page and a page restored on a topic switch are
		// not marked read here.
		mFlipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			@Override
			public void onViewFlipped(View view, int position) {
				onPageShown(position);
			}
		});
		((ViewGroup) findViewById(R.id.flipviewArea)).addView(mFlipView);

		// Both listeners are taken off again in onDestroy; the image listener is cleared by
		// setting null.
		dataCenter.addListener(this);
		ImageManager.getInstance().setOnImageDownloadListener(this);

		mWXApi = WXAPIFactory.createWXAPI(this, MyConstants.APP_ID);
		mWXApi.registerApp(MyConstants.APP_ID);
		mWeiboApi = WeiboShareSDK.createWeiboAPI(this, MyConstants.CONSUMER_KEY);
		mWeiboApi.registerApp();

		mConnectionReceiver = new ConnectionChangeReceiver(this);
		// Unregistered in onDestroy, so connectivity changes after that show nothing from this
		// screen.
		registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		dataCenter.startGetNewCount();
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

	@Override
	protected void onDestroy() {
		DataManagerCenter.getInstance().removeListener(this);
		ImageManager.getInstance().setOnImageDownloadListener(null);
		unregisterReceiver(mConnectionReceiver);
		super.onDestroy();
	}

	/**
	 * Back leaves the app: the exit time goes to the server and the list to the database, so the
	 * next start opens at the same item.
	 */
	@Override
	public void onBackPressed() {
		DataManagerCenter dataCenter = DataManagerCenter.getInstance();
		dataCenter.commitLastExit();
		dataCenter.recordNewdatas2Db();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, FeedbackActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A page was flipped to: an item is marked read and, on the main list, its position kept; the
	 * status page after the main list asks for more.
	 */
	private void onPageShown(int position) {
		DataManagerCenter dataCenter = DataManagerCenter.getInstance();
		// Filter id 0 is the main list; only its position is stored, so browsing other topics does
		// not move it.
		boolean isMainList = dataCenter.getnCurFilterId() == 0;
		ArrayList<XiaohuaItemData> items = dataCenter.getItemDatas();
		// Positions below items.size() are items, and the page at items.size() is the status page
		// after the last one. On the main list, reaching that page starts the next download. Its
		// completion refreshes the adapter, which rebinds the same position: with 10 items, page
		// 10 then shows item 10 if more came.
		if (position < items.size()) {
			items.get(position).setRead(true);
			if (isMainList) {
				dataCenter.setMainlistIdx(position);
			}
		} else if (isMainList) {
			dataCenter.startDownloadAllData();
		}
	}

	@Override
	public void onClick(View v) {
		MyXiaohuaItem page = (MyXiaohuaItem) mFlipView.getSelectedView();
		// The filter button is handled first because it needs no item, so it also works on the
		// status page.
		if (v.getId() == R.id.btn_filter) {
			if (mFilterDialog == null) {
				mFilterDialog = new FilterSelectDialog(this, R.style.PopTheme_Filter);
			}
			mFilterDialog.show();
			return;
		}
		// the other buttons act on the shown item; the status page has none
		XiaohuaItemData data = page.getmUidata().data;
		if (data == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_like:
			onClickLike(page, data);
			break;
		case R.id.btn_shared:
			// Kept because onClickShareItem runs later, from the dialog, and must act on this
			// page.
			mSharePage = page;
			if (mShareDialog == null) {
				mShareDialog = new ShareSelDialog(this, R.style.PopTheme_Share);
			}
			mShareDialog.show();
			break;
		case R.id.img_content_area:
			Intent intent = new Intent(this, TotalImageActivity.class);
			intent.putExtra(TotalImageActivity.EXTRA_URL, data.getImgUrl());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Each item is liked once: the like is stored, sent to the server and counted on the page.
	 */
	private void onClickLike(MyXiaohuaItem page, XiaohuaItemData data) {
		// A second click on a liked item does nothing, because the id is recorded in the
		// application before anything else.
		if (CoreApplication.sInstance.hasLikeid(data.getId())) {
			return;
		}
		CoreApplication.sInstance.addLikeid(data.getId());
		DataManagerCenter.getInstance().addLikeId(data.getId());
		// The item's count is raised before the page redraws its check state and like count.
		data.addLikeCount();

		page.setCheckState(true);
		page.getmUidata().cbxLike.setTextColor(getResources().getColor(R.color.color_txt_like_click));
		page.initLikeCount();

		if (mLikeAddAnimLayer == null) {
			mLikeAddAnimLayer = new LikeAddAnimLayer(this);
		}
		mLikeAddAnimLayer.show(page);
	}

	/**
	 * Called by ShareSelDialog with the picked row: 0 WeChat friend, 1 WeChat moments, 2 Weibo.
	 */
	public void onClickShareItem(int position) {
		// mSharePage is set in onClick before the dialog shows, so it is not null here.
		XiaohuaItemData data = mSharePage.getmUidata().data;
		String title = data.getTitle();
		// The shared link is the item id appended to URL_WAP_ITEM; for example, id 101 gives
		// URL_WAP_ITEM followed by 101.
		String url = CoreApplication.URL_WAP_ITEM + data.getId();
		boolean isSent = false;
		switch (position) {
		case SHARE_WEIXIN:
			isSent = sendToWeixin(title, url, SendMessageToWX.Req.WXSceneSession);
			break;
		case SHARE_PENGYOU:
			// moments need a WeChat that supports them
			if (mWXApi.getWXAppSupportAPI() >= MyConstants.TIMELINE_SUPPORTED_VERSION) {
				isSent = sendToWeixin(title, url, SendMessageToWX.Req.WXSceneTimeline);
			}
			// When the version check fails, isSent stays false, so nothing is counted and no
			// message is shown.
			break;
		case SHARE_WEIBO:
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.text = title + " " + url;
			isSent = mWeiboApi.sendRequest(request);
			Toast.makeText(this, isSent ? R.string.weibosdk_send_sucess : R.string.weibosdk_send_failed,
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Share counts rise only when the send call returned true.
		if (isSent) {
			DataManagerCenter.getInstance().addShareId(data.getId());
			data.addShareCount();
			mSharePage.initShareCount();
		}
	}

	/**
	 * Builds a web-page message that uses the title as both title and description, sends it to the
	 * given scene and returns the result of sendReq.
	 */
	private boolean sendToWeixin(String title, String url, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		return mWXApi.sendReq(req);
	}

	@Override
	public void onDataDownloadCompleted(boolean isResult) {
		// The flip view's observer rebinds the shown position and reuses its view. It moves back
		// to the last page if the list shrank, and clears the page if the list is empty.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFilterItemDataDownloadCompleted() {
		if (mFilterDialog != null) {
			// Only refreshed once the dialog exists, that is, after the filter button was first
			// pressed.
			mFilterDialog.refreshItem();
		}
	}

	/**
	 * A new topic opens at its first page; the main list opens at its remembered position.
	 */
	@Override
	public void onSwitchFilterType() {
		// The adapter switches first, so setSelection clamps the index against the new list;
		// setSelection neither animates nor calls the flip listener.
		mAdapter.onSwitchData();
		DataManagerCenter dataCenter = DataManagerCenter.getInstance();
		mFlipView.setSelection(dataCenter.getnCurFilterId() == 0 ? dataCenter.getmMainlistIdx() : 0);
	}

	@Override
	public void onGetNewItemCountCompleted() {
		// The tip dialog is made the first time it is needed and then reused; when the data center
		// reports nothing new, nothing is shown.
		if (DataManagerCenter.getInstance().isShowNewItemTips()) {
			if (mDailyUpdateTips == null) {
				mDailyUpdateTips = new DailyUpdateTips(this, R.style.PopTheme_Tips);
			}
			mDailyUpdateTips.show();
		}
	}

	@Override
	public void onImageDownloaded(String url) {
		// Rebinds the shown page so it can take the downloaded picture.
		mAdapter.notifyDataSetChanged();
	}
}
