package com.dorvevia.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvevia.xiaohua.ui.myview.MyFrameView;
import com.dorvevia.xiaohua.ui.myview.TurnPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the view needs none of the app
public class MyFrameViewTest {

	private MyFrameView frame;

	private static String pageOf(View view) {
		return ((TextView) view).getText().toString().substring(0, 3);
	}

	private String shownPage() {
		assertEquals(1, frame.getChildCount());
		return pageOf(frame.getChildAt(0));
	}

	/** A finger down at x, moved to half way, then to x2; returns with the finger still down. */
	private void press(float x, float x2) {
		long t = SystemClock.uptimeMillis();
		AppTestBase.touch(frame, t, MotionEvent.ACTION_DOWN, x, 200);
		AppTestBase.touch(frame, t + 10, MotionEvent.ACTION_MOVE, (x + x2) / 2, 200);
		AppTestBase.touch(frame, t + 20, MotionEvent.ACTION_MOVE, x2, 200);
	}

	private void release(float x) {
		AppTestBase.touch(frame, SystemClock.uptimeMillis() + 30, MotionEvent.ACTION_UP, x, 200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightTouchTurnsForwardLeftTouchBackAndAShortDragIsUndone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new MyFrameView(activity);
		activity.setContentView(frame);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", shownPage());

		// right of x 160: forward; dragged 250 px, past a third of the 320 px width
		press(300, 50);
		assertEquals(2, frame.getChildCount());
		assertEquals("[2]", pageOf(frame.getChildAt(0)));
		assertTrue(frame.getChildAt(1) instanceof TurnPageView);
		release(50);
		assertEquals("[2]", shownPage());

		// left: back, but dragged 30 px only
		press(100, 130);
		assertEquals("[1]", pageOf(frame.getChildAt(0)));
		assertTrue(frame.getChildAt(1) instanceof TurnPageView);
		release(130);
		assertEquals("[2]", shownPage());

		// left, dragged 200 px: back one page
		press(100, 300);
		release(300);
		assertEquals("[1]", shownPage());

		// a gesture taken away by a parent keeps the page, and the next one still turns
		press(300, 50);
		AppTestBase.touch(frame, SystemClock.uptimeMillis() + 30, MotionEvent.ACTION_CANCEL, 50, 200);
		assertEquals("[1]", shownPage());
		press(300, 50);
		release(50);
		assertEquals("[2]", shownPage());
	}
}
