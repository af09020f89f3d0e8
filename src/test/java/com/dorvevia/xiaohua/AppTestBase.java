package com.dorvevia.xiaohua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevia.flipviewlib.flip.FlipViewController;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.ui.activity.GuideActivity;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.activity.WelcomeActivity;

import example.jokes.JokesApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the jokes API replacement: each test gets its own
 * server, reached through the JVM proxy properties, and a fresh DataManagerCenter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected JokesApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new JokesApiServer();
		server.start();
		server.useAsProxy();
		// The application made (or, through the last test's onTerminate, kept) a DataManagerCenter
		// before the server was up: drop it with its queued work and start a fresh one, as
		// CoreApplication.onCreate does.
		Field handler = DataManagerCenter.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(DataManagerCenter.getInstance())).removeCallbacksAndMessages(null);
		setStatic(DataManagerCenter.class, "sInstance", null);
		DataManagerCenter.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Idles the main looper until the condition holds, while background threads finish. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launches the app as the launcher does and follows its screens to the main screen. */
	public static MainFlipActivity startToMain() {
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		activity = follow(activity);
		if (activity instanceof GuideActivity) {
			flip(activity.findViewById(R.id.guidFlipView), true);
			activity = follow(activity);
		}
		return (MainFlipActivity) activity;
	}

	/** Lets the activity's pending work run and starts the activity it opened. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A finger drag over the flip view: up turns to the next page, down to the previous one. */
	public static void flip(View flipView, boolean up) {
		float x = 100;
		float from = up ? 350 : 50;
		float to = up ? 50 : 350;
		long t = SystemClock.uptimeMillis();
		touch(flipView, t, MotionEvent.ACTION_DOWN, x, from);
		touch(flipView, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2);
		touch(flipView, t + 20, MotionEvent.ACTION_MOVE, x, to);
		touch(flipView, t + 30, MotionEvent.ACTION_UP, x, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static FlipViewController flipView(MainFlipActivity main) {
		return (FlipViewController) ((android.view.ViewGroup) main.findViewById(R.id.flipviewArea)).getChildAt(0);
	}
}
