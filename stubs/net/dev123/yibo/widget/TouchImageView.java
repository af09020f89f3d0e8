// Stands in for the image viewer widgets' TouchImageView (net.dev123.yibo.widget), written from TotalImageActivity's calls.
package net.dev123.yibo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * One finger drags the picture, two fingers pinch-zoom it; a tap goes to performClick.
 */
public class TouchImageView extends ImageViewTouchBase {

	private ScaleGestureDetector mScaleDetector;
	private int mTouchSlop;
	private float mDownX, mDownY; // where the finger went down
	private float mLastX, mLastY; // where the drag was last applied
	private boolean mIsTap;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float f = detector.getScaleFactor();
						Matrix m = new Matrix(getImageMatrix());
						m.postScale(f, f, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(m);
						return true;
					}
				});
		mScaleDetector.setQuickScaleEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mIsTap = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mIsTap = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays carries the drag on from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
				break;
			}
			float x = event.getX();
			float y = event.getY();
			if (mIsTap && Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
				break;
			}
			mIsTap = false;
			Matrix m = new Matrix(getImageMatrix());
			m.postTranslate(x - mLastX, y - mLastY);
			setImageMatrix(m);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mIsTap) {
				mIsTap = false;
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsTap = false;
			break;
		default:
			break;
		}
		return true;
	}
}
