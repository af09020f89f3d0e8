/*
 * Tests app start and exit. This covers the welcome screen creating and storing a unique id,
 * loading topics and items, and the one-time guide. It also covers resuming the main list at the
 * same item after a back exit or after a hidden process is killed, plus the Weixin refresh and
 * package-upgrade receivers. restart imitates a new process by clearing the DataManagerCenter
 * instance and rerunning the application's onCreate while the database stays, so tests can check
 * what survives. launch opens whatever WelcomeActivity starts: the guide on first start, the main
 * screen once the guide flag is stored.
 */
package com.dorvevia.xiaohua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.database.DBManager;
import com.dorvevia.xiaohua.model.XiaohuaFilterMenuData;
import com.dorvevia.xiaohua.model.XiaohuaItemData;
import com.dorvevia.xiaohua.model.database.AppConfigRecord;
import com.dorvevia.xiaohua.net.json.business.AllStatusClientService;
import com.dorvevia.xiaohua.ui.activity.GuideActivity;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.activity.WelcomeActivity;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	/** The next process start: a fresh DataManagerCenter and the application's onCreate. */
	private static void restart() throws Exception {
		// Clearing the static instance drops the data held in memory, so what the next start shows
		// has to come from the database or the server.
		setStatic(DataManagerCenter.class, "sInstance", null);
		((CoreApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static Activity launch() {
		return follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	private static String ids() {
		// Item ids joined with commas, for example "101,102,...,110" for the first batch.
		return DataManagerCenter.getInstance().getItemDatas().stream().map(XiaohuaItemData::getId)
				.collect(Collectors.joining(","));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startMakesGuidLoadsDataOpensGuideThenMain() throws Exception {
		// WelcomeActivity also starts the analytics stand-ins
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		String guid = CoreApplication.uniqueid;
		// The generated id must be non-empty and must equal the one stored in the database.
		assertFalse(guid.isEmpty());
		assertEquals(guid, DBManager.getInstance().queryUniqueid().getGuid());
		DataManagerCenter dm = DataManagerCenter.getInstance();
		// Topics and items load asynchronously, so the wait covers both.
		await(() -> dm.getFilterMenuData().size() == 4 && !dm.getItemDatas().isEmpty());
		assertEquals("all,gif,cute,work", dm.getFilterMenuData().stream().map(XiaohuaFilterMenuData::getType)
				.collect(Collectors.joining(",")));
		assertEquals("101,102,103,104,105,106,107,108,109,110", ids());

		// Welcome opens the guide and finishes itself; a forward flip on the guide then opens the
		// main screen.
		Activity guide = follow(welcome);
		assertTrue(guide instanceof GuideActivity);
		assertTrue(welcome.isFinishing());
		flip(guide.findViewById(R.id.guidFlipView), true);
		follow(guide);

		// the guid and the guide flag come back from the database
		restart();
		assertEquals(guid, CoreApplication.uniqueid);
		// The id is the same and there is still a single stored row, so no second id was made.
		// launch now skips the guide.
		assertEquals(1, DBManager.getInstance().queryAllUniqueid().size());
		assertTrue(launch() instanceof MainFlipActivity);
	}

	/**
	 * Stores the task with its delay and period instead of scheduling it, so a test can run ticks
	 * by hand. Only this three-argument schedule is replaced.
	 */
	static class RecordingTimer extends Timer {
		TimerTask task;
		long delay, period;

		RecordingTimer() {
			// true makes the timer's thread a daemon.
			super(true);
		}

		@Override
		public void schedule(TimerTask task, long delay, long period) {
			this.task = task;
			this.delay = delay;
			this.period = period;
		}
	}

	@Test
	public void guideFlipOpensMainAndStoresFlagHintsWhileShown() throws Exception {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).create();
		GuideActivity guide = controller.get();
		// the hint runs on a java.util.Timer (real time, not the looper): record its schedule
		RecordingTimer timer = new RecordingTimer();
		Field field = GuideActivity.class.getDeclaredField("mTimer");
		field.setAccessible(true);
		// The field is set after create, so a timer made in onCreate is replaced. It is set before
		// start and resume, after which the recorded schedule shows up.
		field.set(guide, timer);
		controller.start().resume();
		// The hint comes first after 2000 ms, then every 8000 ms.
		assertEquals(2000, timer.delay);
		assertEquals(8000, timer.period);
		// One tick run by hand shows the hint toast; no config is stored while the guide is
		// showing.
		timer.task.run();
		idle();
		assertEquals("向上翻页继续！", ShadowToast.getTextOfLatestToast());
		assertNull(DBManager.getInstance().queryAppConfig());

		flip(guide.findViewById(R.id.guidFlipView), true);
		assertEquals(MainFlipActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The forward flip starts the main screen, stores hasShowGuid as "true" and finishes the
		// guide.
		assertEquals("true", DBManager.getInstance().queryAppConfig().getHasShowGuid());
		assertTrue(guide.isFinishing());
		// a late tick shows nothing once the guide is left
		int shown = ShadowToast.shownToastCount();
		// A tick run after leaving must not add a toast.
		timer.task.run();
		idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void backCommitsExitNextStartResumesAtSameItem() throws Exception {
		MainFlipActivity main = startToMain();
		await(() -> DataManagerCenter.getInstance().getItemDatas().size() == 10);
		String ids = ids();
		for (int i = 0; i < 3; i++) {
			// Three forward flips reach position 3, which holds item 104.
			flip(flipView(main), true);
		}
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// setLastShutdownTime reached the server: nothing is new since
		String url = CoreApplication.URL_GET_NEW_ITEM_COUNT + CoreApplication.uniqueid;
		StringBuffer count = new StringBuffer();
		// The count arrives through the StringBuffer. The wait polls until the server reports "0"
		// new items for this uniqueid.
		await(() -> AllStatusClientService.getInstance().getItemCount(url, count) && "0".equals(count.toString()));

		restart();
		MainFlipActivity again = (MainFlipActivity) launch();
		// The loaded topics show that startup has finished; the same ids come back, at position 3
		// on item 104.
		await(() -> DataManagerCenter.getInstance().getFilterMenuData().size() == 4);
		assertEquals(ids, ids());
		assertEquals(3, flipView(again).getSelectedItemPosition());
		assertEquals("104", ((MyXiaohuaItem) flipView(again).getSelectedView()).getmUidata().data.getId());
	}

	/** Home, then the system kills the process: onTerminate never runs, the hidden app saved. */
	@Test
	public void leftWithoutBackNextStartResumesAtSameItem() throws Exception {
		MainFlipActivity main = startToMain();
		await(() -> DataManagerCenter.getInstance().getItemDatas().size() == 10);
		flip(flipView(main), true);
		flip(flipView(main), true);
		// Two flips reach item 103. TRIM_MEMORY_UI_HIDDEN is the signal given when the app is no
		// longer visible, and it must save the position without a back press.
		main.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

		restart();
		MainFlipActivity again = (MainFlipActivity) launch();
		assertEquals("103", ((MyXiaohuaItem) flipView(again).getSelectedView()).getmUidata().data.getId());
	}

	@Test
	public void destroyedActivitiesAreLetGo() throws Exception {
		MainFlipActivity main = startToMain();
		Field field = CoreApplication.class.getDeclaredField("activities");
		field.setAccessible(true);
		// The private activities list is read by reflection; destroying main must remove it from
		// the list.
		List<?> activities = (List<?>) field.get(main.getApplication());
		assertTrue(activities.contains(main));
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		assertFalse(activities.contains(main));
	}

	@Test
	public void restoresOnlyAfterNormalExitAtLastId() throws Exception {
		MainFlipActivity main = startToMain();
		await(() -> DataManagerCenter.getInstance().getItemDatas().size() == 10);
		main.onBackPressed();
		DBManager db = DBManager.getInstance();
		AppConfigRecord cfg = db.queryAppConfig();
		cfg.setLastId("107");
		db.updateAppCfgIfNoInsert(cfg);
		restart();
		// With a normal exit and lastId 107, the restored index is 6, its place in 101..110.
		assertEquals(6, DataManagerCenter.getInstance().getmMainlistIdx());

		// Without a normal exit nothing is restored, and the next batch from the server starts at
		// 111.
		cfg.setNormalExit(false);
		db.updateAppCfgIfNoInsert(cfg);
		restart();
		// nothing restored: a new batch from the server
		await(() -> !DataManagerCenter.getInstance().getItemDatas().isEmpty());
		assertEquals("111", DataManagerCenter.getInstance().getItemDatas().get(0).getId());
	}

	@Test
	public void wechatRefreshBroadcastRegistersApp() {
		// Clears the registration, sends the refresh broadcast and expects the receiver to
		// register APP_ID.
		WXAPIFactory.sRegisteredAppId = null;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// the only registration is the manifest's
		app.sendBroadcast(intent);
		idle();
		assertEquals(MyConstants.APP_ID, WXAPIFactory.sRegisteredAppId);
	}

	/** PACKAGE_REPLACED for pkg to the receivers the manifest resolves; the activity started or null. */
	private static String upgrade(String pkg) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// Robolectric registers manifest receivers without their <data>, so sendBroadcast misses them
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		// Taking the next started intent consumes it, so each upgrade call sees only the activity
		// it started.
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void upgradeRelaunchesWithFlagOrWithoutStorage() throws Exception {
		String self = "com.dorvevia.xiaohua";
		String launcher = WelcomeActivity.class.getName();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File flag = new File(Environment.getExternalStorageDirectory(), "tao123.xiaohua/cache/autostartflag");
		flag.getParentFile().mkdirs();
		// The flag file is created on mounted external storage before the first broadcast.
		assertTrue(flag.createNewFile());

		// Another package's upgrade starts nothing and keeps the flag. The app's own upgrade
		// starts the launcher and deletes the flag. A second upgrade, with no flag left, starts
		// nothing.
		assertNull(upgrade("com.example.other"));
		assertTrue(flag.exists());
		assertEquals(launcher, upgrade(self));
		assertFalse(flag.exists());
		assertNull(upgrade(self));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the flag cannot be checked, and the launcher is started anyway.
		assertEquals(launcher, upgrade(self));
	}
}
