/*
 * Pages through five full-screen TextViews with a page-turn effect. Between gestures only one page
 * is a child. On ACTION_DOWN the touch x picks the previous or next page, that page goes
 * underneath, and a TurnPageView built from bitmaps of the current and target pages is stacked on
 * top. Every event is then handed to that TurnPageView. On ACTION_UP or ACTION_CANCEL its isTurn
 * result decides whether the target becomes current or the original page is restored. current,
 * index and turnPageView are shared between the DOWN and UP handlers, so each gesture has to begin
 * with DOWN.
 */
package com.dorvevia.xiaohua.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevia.util.AnimUtil;
import com.dorvevia.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MyFrameView extends FrameLayout {
	private String LOGTAG = "TurnpageView";

	protected static final String TAG = MyFrameView.class.getName();
	private TurnPageView turnPageView;

	/**
	 * Fixed horizontal split in pixels used by isLeft, not derived from the view width. A touch at
	 * x <= 160 goes back a page, and a larger x goes forward.
	 */
	private int centerX = 160;
	/**
	 * The five pages in order. Positions in this list are the values that current and index hold.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * current is the page shown. index is the target of the gesture in progress.
	 */
	private int current = 0;
	private int index = 0;
	/**
	 * Kept for building TurnPageView instances and for reading display metrics.
	 */
	private Context context;

	public MyFrameView(Context context) {
		super(context);
		initView(context);
	}

	public MyFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		this.setBackgroundColor(0xffffffff);
		addViews();
	}

	/**
	 * Each page is sized to the full display width and height reported by DeviceInfo. Only the
	 * page at current, which is 0 at construction, is attached, so the frame starts with a single
	 * child.
	 */
	private void addViews() {
		String text = "\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c\u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c \u6d4b\u8bd5\u6587\u672c ";

		DisplayMetrics display = DeviceInfo.getDisplayMetrics(context);
		int width = display.widthPixels;
		int height = display.heightPixels;
		// first page
		TextView test01 = new TextView(context);
		test01.setBackgroundColor(Color.WHITE);
		test01.setTextColor(Color.RED);
		test01.setText("[1]" + text);
		test01.setLayoutParams(new LayoutParams(width, height));
		// second page
		TextView test02 = new TextView(context);
		test02.setBackgroundColor(Color.GREEN);
		test02.setText("[2]" + text);
		test02.setLayoutParams(new LayoutParams(width, height));

		TextView test03 = new TextView(context);
		test03.setBackgroundColor(Color.YELLOW);
		test03.setText("[3]" + text);
		test03.setLayoutParams(new LayoutParams(width, height));

		TextView test04 = new TextView(context);
		test04.setBackgroundColor(Color.WHITE);
		test04.setText("[4]" + text);
		test04.setLayoutParams(new LayoutParams(width, height));

		TextView test05 = new TextView(context);
		test05.setBackgroundColor(Color.LTGRAY);
		test05.setText("[5]" + text);
		test05.setLayoutParams(new LayoutParams(width, height));
		// The order of these adds sets the page order: test01 is position 0 and test05 is position
		// 4.
		views.add(test01);
		views.add(test02);
		views.add(test03);
		views.add(test04);
		views.add(test05);

		this.addView(views.get(current));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			boolean isLeft = isLeft(event.getX());
			Log.d(LOGTAG, "onTouchEvent MotionEvent.[ACTION_DOWN] [ 1 ] CubeView : current = " +current + " isLeft = "+ isLeft );
			// Child 0 is the current page here because it is the only child between gestures.
			// Removing it first frees the bottom slot for the target page.
			removeViewAt(0);
			if (isLeft) {
				// Both branches clamp to 0..size-1. For example, current=2 gives 1 going back and 3
				// going forward, while current=4 going forward stays 4. At either end the target can
				// therefore equal current.
				index = current - 1 > 0 ? current - 1 : 0;
			} else {
				index = current + 1 < views.size() ? current + 1 : views.size() - 1;
			}
			Log.d(LOGTAG, "onTouchEvent MotionEvent.ACTION_DOWN [ 2 ] current = " +current + " index = "+ index );
			// The target goes at position 0 so it lies beneath the TurnPageView added at position
			// 1. When index equals current at either end, the view just removed is put back.
			this.addView(views.get(index), 0);
			turnPageView = new TurnPageView(context);
			List<Bitmap> bmps = new ArrayList<Bitmap>();
			View v = views.get(current);
			// Both snapshots are requested at the current page's width and height, so the two
			// bitmaps have the same size.
			bmps.add(AnimUtil.getBitmapFromView(v, v.getWidth(), v.getHeight()));
			bmps.add(AnimUtil.getBitmapFromView(views.get(index), v.getWidth(),
					v.getHeight()));
			// The first bitmap is the page being left, and the second is the page being revealed.
			turnPageView.initBitmap(bmps.get(0), bmps.get(1));
			// After this line the stack holds the target page at 0 and the TurnPageView at 1, on
			// top.
			this.addView(turnPageView, 1);
			Log.d(LOGTAG, "onTouchEvent MotionEvent.ACTION_DOWN [ 3 ] current = " +current + " index = "+ index );
		}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Relies on an earlier ACTION_DOWN having assigned turnPageView. A cancelled gesture
			// never turns the page.
			boolean isTurn = event.getAction() == MotionEvent.ACTION_UP && turnPageView.isTurn();
			Log.d(LOGTAG, "onTouchEvent MotionEvent.[ACTION_UP] [ 4 ] index = " +index +" isTurn = "+ isTurn );
			if (isTurn) {
				// Drops turnPageView, leaving the target page as the only child, and it becomes the
				// current page.
				removeViewAt(1);
				current = index;
			} else {
				// Removes both the target page and turnPageView, then re-attaches the page at
				// current, so the frame is back to its single child from before the gesture.
				removeAllViews();
				this.addView(views.get(current), 0);
			}
			// Runs on both paths after turnPageView has been taken off the screen. The reference
			// stays set and still receives this UP or CANCEL event in the return below.
			turnPageView.destory();
			Log.d(LOGTAG, "onTouchEvent MotionEvent.[ACTION_UP] [ 5 ] current = " +current + " isTurn = "+ isTurn );
		}

			break;
		}

		// Every event, including MOVE and the UP or CANCEL just handled, is passed to
		// turnPageView. Its return value decides whether this view keeps receiving the rest of the
		// gesture.
		return turnPageView.onTouchEvent(event);

	}

	/**
	 * With centerX at 160, x = 100 and x = 160 both return true, and x = 161 returns false.
	 */
	private boolean isLeft(float x) {
		boolean isLeft = true;
		if (x > centerX)
			isLeft = false;
		return isLeft;
	}
}
