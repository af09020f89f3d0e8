package com.dorvevia.xiaohua.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the target page and, over it, the current page shifted by the finger's horizontal
 * offset. isTurn() is decided by the MOVE events, because MyFrameView asks it before passing UP.
 */
public class TurnPageView extends View {

	private Bitmap mCurrentBitmap;
	private Bitmap mTargetBitmap;
	private float mDownX;
	/** 当前页跟随手指的水平偏移 */
	private float mOffsetX;
	private boolean mIsTurn;

	public TurnPageView(Context context) {
		super(context);
	}

	public void initBitmap(Bitmap current, Bitmap target) {
		mCurrentBitmap = current;
		mTargetBitmap = target;
		mOffsetX = 0;
		mIsTurn = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentBitmap == null || mTargetBitmap == null) {
			return;
		}
		canvas.drawBitmap(mTargetBitmap, 0, 0, null);
		canvas.drawBitmap(mCurrentBitmap, mOffsetX, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mOffsetX = 0;
			mIsTurn = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mOffsetX = event.getX() - mDownX;
			// Turn point: a third of the page width, either direction. The bitmap gives the page
			// width, as this view may not be laid out yet.
			mIsTurn = mCurrentBitmap != null
					&& Math.abs(mOffsetX) > mCurrentBitmap.getWidth() / 3f;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Whether the last drag offset went past the turn point.
	 */
	public boolean isTurn() {
		return mIsTurn;
	}

	public void destory() {
		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		if (mTargetBitmap != null) {
			mTargetBitmap.recycle();
			mTargetBitmap = null;
		}
	}
}
