/*
 * Exercises the like, share and topic-filter buttons on a main-screen page. Results are checked
 * against the server's counts and against WXAPIFactory.sLastReq and WeiboShareSDK.sLastRequest,
 * which hold the last request sent. Each test opens the main screen through mainPage, reads the
 * current page from the flip view and records counts before acting, so the assertions are
 * relative. Two tests hold the server's monitor to keep a first action pending while a second is
 * made. pause sleeps in real time, then idles the main looper so background results are delivered.
 * The like-record test works on the database directly.
 */
package com.dorvevia.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.database.DBManager;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.model.database.ClicklikeRecord;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.dialog.FilterSelectDialog;
import com.dorvevia.xiaohua.ui.dialog.ShareSelDialog;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Like, share and topic filter: the buttons on a main-screen page. */
public class PageButtonsTest extends AppTestBase {

	/**
	 * Set by mainPage; page(), share and openFilter read through it, so mainPage must run first in
	 * each test that uses them.
	 */
	private MainFlipActivity main;

	/**
	 * Static fields keep their values from one test to the next in the same JVM. Before each test
	 * the last requests are cleared, and the reported Weixin API level is set to the level that
	 * allows moments.
	 */
	@Before
	public void resetStandIns() {
		WXAPIFactory.sLastReq = null;
		WXAPIFactory.sWXAppSupportAPI = MyConstants.TIMELINE_SUPPORTED_VERSION;
		WeiboShareSDK.sLastRequest = null;
	}

	private MyXiaohuaItem page() {
		// The page currently selected in the flip view; which page this is changes with every
		// flip.
		return (MyXiaohuaItem) flipView(main).getSelectedView();
	}

	private MyXiaohuaItem mainPage() {
		main = startToMain();
		// Pages have content only once the item list has loaded.
		await(() -> !DataManagerCenter.getInstance().getItemDatas().isEmpty());
		return page();
	}

	private static <T extends Dialog> T shown(Class<T> cls) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so the latest showing instance is returned and
		// earlier, dismissed ones of the same class are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return cls.cast(dialogs.get(i));
			}
		}
		// AssertionError fails the test with the class name when no such dialog is showing.
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void likeCountsOncePerItem() {
		MyXiaohuaItem page = mainPage();
		MyXiaohuaItem.PageViewUI ui = page.getmUidata();
		String id = ui.data.getId();
		int likes = server.getLikeCount(id);
		// The like label is the server's count in parentheses, for example 7 likes shows "(7)".
		assertEquals("(" + likes + ")", text(ui.cbxLike));
		assertFalse(ui.cbxLike.isChecked());

		page.findViewById(R.id.btn_like).performClick();
		// One click updates everything at once: the label rises, the box is checked, the text
		// takes the clicked color, the id is recorded as liked and a "+1" popup shows. The server
		// count is only awaited afterwards.
		assertEquals("(" + (likes + 1) + ")", text(ui.cbxLike));
		assertTrue(ui.cbxLike.isChecked());
		assertEquals(main.getColor(R.color.color_txt_like_click), ui.cbxLike.getCurrentTextColor());
		assertTrue(CoreApplication.sInstance.hasLikeid(id));
		PopupWindow plusOne = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(plusOne.isShowing());
		assertEquals("+1", text(plusOne.getContentView().findViewById(R.id.txt_addlike_anim)));
		await(() -> server.getLikeCount(id) == likes + 1);

		// once per item
		page.findViewById(R.id.btn_like).performClick();
		// The pause gives a second send time to reach the server. Neither the label nor the server
		// count may move.
		pause(300);
		assertEquals("(" + (likes + 1) + ")", text(ui.cbxLike));
		assertEquals(likes + 1, server.getLikeCount(id));
	}

	/** Likes and shares of two items, the second while the first one's send is still pending. */
	@Test
	public void aSecondLikeOrShareWhileTheFirstIsPendingCountsEachOnce() {
		mainPage();
		FlipViewController pages = flipView(main);
		// a is the first page and b is the second; all four counts are read before anything is
		// clicked.
		String a = page().getmUidata().data.getId();
		flip(pages, true);
		String b = page().getmUidata().data.getId();
		int likesA = server.getLikeCount(a), likesB = server.getLikeCount(b);
		int sharesA = server.getShareCount(a), sharesB = server.getShareCount(b);
		// the server (synchronized on itself) counts nothing while held
		synchronized (server) {
			// While the server is held, a is liked and shared, then b gets the same. The 200 ms
			// pauses let each send start and block behind the lock.
			flip(pages, false);
			page().findViewById(R.id.btn_like).performClick();
			share(0);
			pause(200);
			flip(pages, true);
			page().findViewById(R.id.btn_like).performClick();
			share(0);
			pause(200);
		}
		// Waiting on b, the last send made, and then pausing 300 ms more gives any late duplicate
		// time to land. Each of the four counts must end exactly one higher.
		await(() -> server.getLikeCount(b) == likesB + 1 && server.getShareCount(b) == sharesB + 1);
		pause(300);
		assertEquals(likesA + 1, server.getLikeCount(a));
		assertEquals(sharesA + 1, server.getShareCount(a));
		assertEquals(likesB + 1, server.getLikeCount(b));
		assertEquals(sharesB + 1, server.getShareCount(b));
	}

	@Test
	public void likeRecordsKeepTheNewest500() {
		DBManager db = DBManager.getInstance();
		// With the loop and the addLikeid call below, the likes L1 to L500 are stored, 500 records
		// in all.
		for (int i = 1; i < CoreApplication.COUNT_LIKE; i++) {
			ClicklikeRecord record = new ClicklikeRecord();
			record.setContent("L" + i);
			assertTrue(db.addLikeid(record));
		}
		CoreApplication.sInstance.addLikeid("L500");
		assertEquals(500, db.getCountLikeid());
		assertTrue(CoreApplication.sInstance.hasLikeid("L1"));

		// One more like keeps the count at 500 by dropping L1, the oldest, while L2 and the new
		// L501 remain.
		CoreApplication.sInstance.addLikeid("L501");
		assertEquals(500, db.getCountLikeid());
		assertFalse(CoreApplication.sInstance.hasLikeid("L1"));
		assertTrue(CoreApplication.sInstance.hasLikeid("L2"));
		assertTrue(CoreApplication.sInstance.hasLikeid("L501"));
	}

	private void share(int row) {
		// Opens the share dialog for the current page and picks a row: 0 is Weixin session, 1 is
		// Weixin moments and 2 is Weibo, as the tests below check. The dialog must close on the
		// pick.
		page().findViewById(R.id.btn_shared).performClick();
		ShareSelDialog dialog = shown(ShareSelDialog.class);
		((ListView) dialog.findViewById(R.id.ListShare)).performItemClick(null, row, 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareSendsTitleAndLinkToWeixinAndWeibo() {
		MyXiaohuaItem.PageViewUI ui = mainPage().getmUidata();
		String id = ui.data.getId();
		String title = ui.data.getTitle();
		// The shared link is URL_WAP_ITEM followed by the item id.
		String link = CoreApplication.URL_WAP_ITEM + id;
		int shares = server.getShareCount(id);

		share(0);
		SendMessageToWX.Req req = WXAPIFactory.sLastReq;
		// Row 0 sends a session request carrying the title and link. The label rises at once, and
		// the server count follows later.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(title, req.message.title);
		assertEquals(link, req.message.mediaObject.webpageUrl);
		assertEquals("(" + (shares + 1) + ")", text(ui.mshareCountTextView));
		await(() -> server.getShareCount(id) == shares + 1);

		share(2);
		// The Weibo post text must contain both title and link. A success toast shows and the
		// count rises a second time.
		String post = WeiboShareSDK.sLastRequest.text;
		assertTrue(post, post.contains(title) && post.contains(link));
		assertEquals(main.getString(R.string.weibosdk_send_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals("(" + (shares + 2) + ")", text(ui.mshareCountTextView));
		await(() -> server.getShareCount(id) == shares + 2);
	}

	@Test
	public void momentsNeedTheTimelineApiLevel() {
		MyXiaohuaItem.PageViewUI ui = mainPage().getmUidata();
		String id = ui.data.getId();
		int shares = server.getShareCount(id);

		// One level below the timeline level, picking moments sends nothing and leaves the count
		// unchanged.
		WXAPIFactory.sWXAppSupportAPI = MyConstants.TIMELINE_SUPPORTED_VERSION - 1;
		share(1);
		assertNull(WXAPIFactory.sLastReq);
		assertEquals("(" + shares + ")", text(ui.mshareCountTextView));

		// At exactly the timeline level, the request uses the timeline scene and counts once.
		WXAPIFactory.sWXAppSupportAPI = MyConstants.TIMELINE_SUPPORTED_VERSION;
		share(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sLastReq.scene);
		assertEquals("(" + (shares + 1) + ")", text(ui.mshareCountTextView));
		await(() -> server.getShareCount(id) == shares + 1);
	}

	private ListView openFilter() {
		page().findViewById(R.id.btn_filter).performClick();
		// Returns the topic list inside the FilterSelectDialog that the filter button opened.
		return (ListView) shown(FilterSelectDialog.class).findViewById(R.id.ListSelectFilter);
	}

	@Test
	public void topicFilterShowsTheTopicsItems() {
		mainPage();
		FlipViewController pages = flipView(main);
		flip(pages, true);
		// The main list's second item is remembered, to check that going back to the main list
		// restores this position.
		String mainSecond = page().getmUidata().data.getId();

		ListView list = openFilter();
		// The topics arrive asynchronously; the four rows are the main-list title followed by
		// three topics.
		await(() -> list.getAdapter().getCount() == 4);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			// Each row's label is read from a view the adapter builds for that position.
			names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.filter_btn_view)));
		}
		assertEquals(Arrays.asList(main.getString(R.string.filt_main_title), "动图", "萌宠", "职场"), names);

		// Row 1 picks the first topic. The flip view goes back to position 0, the topic title
		// shows and mTuhaowanImageView is hidden.
		list.performItemClick(null, 1, 0);
		await(() -> page().getmUidata().data != null);
		assertEquals(0, pages.getSelectedItemPosition());
		MyXiaohuaItem.PageViewUI ui = page().getmUidata();
		assertEquals(View.VISIBLE, ui.mFilterTitle.getVisibility());
		assertEquals("动图", text(ui.mFilterTitle));
		assertEquals(View.GONE, ui.mTuhaowanImageView.getVisibility());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			ids.add(page().getmUidata().data.getId());
			flip(pages, true);
		}
		// The topic's ids step by 3 from 101 to 125. The tenth flip cannot go past the last item,
		// so 125 appears twice.
		assertEquals(Arrays.asList("101", "104", "107", "110", "113", "116", "119", "122", "125", "125"), ids);

		// Row 0 returns to the main list, which restores position 1 and its item, with the image
		// shown and the topic title hidden.
		openFilter().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ui = page().getmUidata();
		assertEquals(1, pages.getSelectedItemPosition());
		assertEquals(mainSecond, ui.data.getId());
		assertEquals(View.VISIBLE, ui.mTuhaowanImageView.getVisibility());
		assertEquals(View.GONE, ui.mFilterTitle.getVisibility());
	}

	/** A second topic picked while the first one's items are still on their way. */
	@Test
	public void aQuickSecondTopicShowsOnlyItsOwnItems() {
		mainPage();
		ListView list = openFilter();
		await(() -> list.getAdapter().getCount() == 4);
		// Both topics are picked while the server is held, so the first topic's items are still
		// pending when the second is chosen.
		synchronized (server) {
			list.performItemClick(null, 1, 0);
			openFilter().performItemClick(null, 2, 0);
			pause(200);
		}
		ArrayList<XiaohuaItemData> items = DataManagerCenter.getInstance().getItemDatas();
		await(() -> !items.isEmpty());
		// The extra 300 ms gives a late answer for the first topic time to arrive. The list must
		// still hold only the second topic's ids, 102 to 126 in steps of 3.
		pause(300);
		assertEquals("102,105,108,111,114,117,120,123,126",
				items.stream().map(XiaohuaItemData::getId).collect(Collectors.joining(",")));
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interruption is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		// After the real-time sleep, idle runs whatever the background threads posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
