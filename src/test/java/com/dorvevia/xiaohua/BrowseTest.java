/*
 * Drives the app through AppTestBase against the test server. It covers the first page and its
 * thumbnail, reading state and the saved position across flips, and paging until the server has no
 * more items. It also covers the list loader's success and failure cases, the daily-update tip and
 * the connectivity warnings. Helpers read the shown page's UI holder and idle the main looper.
 */
package com.dorvevia.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.net.json.business.AllItemClientService;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.dialog.DailyUpdateTips;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.lichsword.java.util.HttpUtil;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Browsing and paging to the end, the daily update tip, a network change. */
public class BrowseTest extends AppTestBase {

	/**
	 * Requests to this base reach the test server through the proxy set in AppTestBase.
	 */
	private static final String API = "http://api.content.example/neiye/tuhaowan/";

	private static MyXiaohuaItem.PageViewUI page(FlipViewController pages) {
		return ((MyXiaohuaItem) pages.getSelectedView()).getmUidata();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browse() {
		DataManagerCenter dc = DataManagerCenter.getInstance();
		ArrayList<XiaohuaItemData> items = dc.getItemDatas();
		// The first batch is awaited before the main screen opens, so its first page is already
		// item 101.
		await(() -> !items.isEmpty());
		MainFlipActivity main;
		FlipViewController pages;
		MyXiaohuaItem.PageViewUI ui;
		// the server (synchronized on itself) sends no picture while held: the page shows before its thumbnail
		synchronized (server) {
			main = startToMain();
			pages = flipView(main);
			ui = page(pages);
			assertEquals("101", ui.data.getId());
			assertEquals(items.get(0).getTitle(), ui.txtTitle.getText().toString());
			assertEquals(main.getResources().getColor(R.color.color_txt_title), ui.txtTitle.getCurrentTextColor());
			assertEquals(View.VISIBLE, ui.mTuhaowanImageView.getVisibility());
			assertEquals("(" + server.getLikeCount("101") + ")", ui.cbxLike.getText().toString());
			assertEquals("(" + server.getShareCount("101") + ")", ui.mshareCountTextView.getText().toString());
			assertEquals(View.VISIBLE, ui.mGifFlagView.getVisibility());
			// While the server is held, the thumbnail has not arrived, so the loading layout still
			// shows.
			assertEquals(View.VISIBLE, ui.mLoadingImageLayout.getVisibility());
		}
		MyXiaohuaItem.PageViewUI first = ui;
		// Releasing the server lets the thumbnail come in; the page then hides its loading layout
		// and shows a bitmap 120 pixels wide.
		await(() -> first.mLoadingImageLayout.getVisibility() == View.GONE);
		assertEquals(120, ((BitmapDrawable) ui.imageView.getDrawable()).getBitmap().getWidth());

		// A drag up reaches page 1: its item is marked read and, on the main list, 1 is stored as
		// the position.
		flip(pages, true);
		assertTrue(items.get(1).isRead());
		assertEquals(1, dc.getmMainlistIdx());
		// Going to page 2 and back stores 1 again, and page 1's title now has the read colour.
		flip(pages, true);
		flip(pages, false);
		assertEquals(1, dc.getmMainlistIdx());
		assertEquals(main.getResources().getColor(R.color.color_txt_title_read), page(pages).txtTitle.getCurrentTextColor());
	}

	/** Each batch once, then the last-page notice. */
	@Test
	public void pagingToTheEndLoadsEachBatchOnceThenShowsLastPage() {
		FlipViewController pages = flipView(startToMain());
		DataManagerCenter dc = DataManagerCenter.getInstance();
		ArrayList<XiaohuaItemData> items = dc.getItemDatas();
		await(() -> !items.isEmpty());
		// At most 40 flips, ending early once the data center has no new data. A flip that lands
		// on the status page at index count waits for the next batch or the end, and a new batch
		// makes that same page show item count.
		for (int i = 0; i < 40 && !dc.isNoNewDatas(); i++) {
			int count = items.size();
			flip(pages, true);
			if (pages.getSelectedItemPosition() == count) {
				await(() -> items.size() > count || dc.isNoNewDatas());
				if (items.size() > count) {
					assertEquals(items.get(count).getTitle(), page(pages).txtTitle.getText().toString());
				}
			}
		}
		// The id set checks that no batch was loaded twice: list size, distinct ids and the
		// server's item count must all agree, and the last flip rests on the status page after the
		// last item.
		Set<String> ids = new HashSet<String>();
		for (XiaohuaItemData item : items) {
			ids.add(item.getId());
		}
		assertEquals(server.getItemCount(), items.size());
		assertEquals(server.getItemCount(), ids.size());
		assertEquals(server.getItemCount(), pages.getSelectedItemPosition());
		assertEquals(View.VISIBLE, page(pages).mLastPageView.getVisibility());
		assertEquals(View.GONE, page(pages).mLoadingView.getVisibility());
	}

	@Test
	public void loadHoldsExactlyTheAnswerAndKeepsTheListOnFailure() throws Exception {
		AllItemClientService service = AllItemClientService.getInstance();
		ArrayList<XiaohuaItemData> list = new ArrayList<XiaohuaItemData>();
		String next = API + "getlist.php?guid=rule&display=2&read=";
		// The same URL loaded twice still leaves 10 items, so load keeps only the latest answer,
		// here starting with id 111.
		assertTrue(service.load(next, list));
		assertTrue(service.load(next, list));
		assertEquals(10, list.size());
		assertEquals("111", list.get(0).getId());
		ArrayList<XiaohuaItemData> batch = new ArrayList<XiaohuaItemData>(list);

		// A missing page and a stopped server both return false and leave the list as it was.
		assertFalse(service.load(API + "nothing.php", list));
		assertEquals(batch, list);
		server.stop();
		assertFalse(service.load(next, list));
		assertEquals(batch, list);

		// With the server back, an unknown type is a successful answer with no items, and it
		// empties the list.
		server.start();
		server.useAsProxy();
		assertTrue(service.load(API + "getlist.php?guid=rule&display=2&type=nosuch", list));
		assertTrue(list.isEmpty());
	}

	@Test
	public void dailyUpdateTipShowsOnlyANewCount() {
		MainFlipActivity main = startToMain();
		// the tip plays its show-stay-hide animations within one idle of the looper
		await(() -> ShadowDialog.getLatestDialog() instanceof DailyUpdateTips);
		// The tip's text holds the new-item count the server gives at start, 8.
		assertEquals(main.getString(R.string.str_daily_update, "8"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_new_item)).getText().toString());

		DataManagerCenter dc = DataManagerCenter.getInstance();
		// After the exit is committed, the count URL is polled until it answers "0", and only then
		// is the count fetched again through the data center.
		dc.commitLastExit();
		String count = API + "api.php?method=getTodayUpdate&guid=" + CoreApplication.uniqueid;
		await(() -> HttpUtil.getSourceCode(count).contains("\"0\""));
		// A one-element array lets the listener set a flag that the lambda below can read.
		boolean[] told = { false };
		dc.addListener(new DataManagerCenter.DataChangeListener() {
			public void onDataDownloadCompleted(boolean isResult) {}
			public void onFilterItemDataDownloadCompleted() {}
			public void onSwitchFilterType() {}
			public void onGetNewItemCountCompleted() {
				told[0] = true;
			}
		});
		// Cleared so that any dialog seen afterwards could only come from this second fetch.
		ShadowDialog.reset();
		dc.startGetNewCount();
		await(() -> told[0]);
		assertEquals("0", dc.getmNewItemCountString());
		assertFalse(dc.isShowNewItemTips());
		assertNull(ShadowDialog.getLatestDialog());

		// Counts above 999 are stored as 999.
		dc.setmNewItemCountString("1234");
		assertEquals("999", dc.getmNewItemCountString());
	}

	/**
	 * Network info for one connection type, either connected or disconnected.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	@Test
	public void networkChangeWarnsWhileTheMainScreenExists() {
		MainFlipActivity main = startToMain();
		Application app = main.getApplication();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Wifi down with mobile up brings an alert whose message mentions Wifi; its positive
		// button closes it.
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		app.sendBroadcast(change);
		idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertTrue(shadowOf(warning).getMessage().toString().contains("Wifi"));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(warning.isShowing());

		// With mobile also down, the toast says the network is disconnected.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		app.sendBroadcast(change);
		idle();
		assertEquals(main.getString(R.string.your_network_has_disconnected), ShadowToast.getTextOfLatestToast());

		int toasts = ShadowToast.shownToastCount();
		// Once the activity is destroyed its receiver is unregistered, so the same broadcast adds
		// no toast.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		app.sendBroadcast(change);
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
