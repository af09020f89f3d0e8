package com.dorvevia.flipviewlib.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevia.xiaohua.R;

/**
 * Shows one page of its Adapter at a time. A drag up turns to the next page, a drag down to the
 * previous one; the new page slides in over the old one.
 */
public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private static final int FLIP_DURATION = 300;
	private static final int TIPS_DURATION = 1500;

	private Adapter mAdapter;
	private ViewFlipListener mFlipListener;
	private int mPosition = 0;
	// Always shows mPosition when not null.
	private View mShownView;
	private boolean mShowTipsView;
	private View mTipsView;
	private int mTouchSlop;
	private float mDownY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = mAdapter.getCount();
			if (count == 0) {
				clearPage();
			} else {
				showPage(Math.min(mPosition, count - 1), 0);
			}
		}
	};

	private final Runnable mHideTipsRunnable = new Runnable() {
		@Override
		public void run() {
			hideTips();
		}
	};

	public FlipViewController(Context context) {
		super(context);
		init(context);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		clearPage();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			int count = mAdapter.getCount();
			if (count > 0) {
				showPage(Math.max(0, Math.min(mPosition, count - 1)), 0);
			}
		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		mFlipListener = listener;
	}

	/** Shows the page without animation and without telling the flip listener. */
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mPosition = position;
			return;
		}
		showPage(Math.max(0, Math.min(position, mAdapter.getCount() - 1)), 0);
	}

	public int getSelectedItemPosition() {
		return mPosition;
	}

	public View getSelectedView() {
		return mShownView;
	}

	public void setMshowTipsView(boolean show) {
		mShowTipsView = show;
		if (!show) {
			hideTips();
		}
	}

	/** A short nudge up and back on the shown page, hinting that it can be flipped. */
	public void testAutoFlipAnimation() {
		if (mShownView == null) {
			return;
		}
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.1f);
		anim.setDuration(FLIP_DURATION);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(1);
		mShownView.startAnimation(anim);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			hideTips();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Taken only once it is a vertical drag, so taps still reach the page's buttons.
			return Math.abs(ev.getY() - mDownY) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch on an empty part of the page comes here directly.
			mDownY = ev.getY();
			hideTips();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop * 2) {
				flip(dy < 0 ? 1 : -1);
			}
			break;
		}
		return true;
	}

	/** step 1: next page (finger moved up), -1: previous page. */
	private void flip(int step) {
		if (mAdapter == null) {
			return;
		}
		int next = mPosition + step;
		if (next < 0 || next >= mAdapter.getCount()) {
			if (mShowTipsView) {
				showTips(next < 0);
			}
			return;
		}
		showPage(next, step);
		if (mFlipListener != null) {
			mFlipListener.onViewFlipped(mShownView, mPosition);
		}
	}

	/**
	 * Binds the page at position; direction 0 shows it at once, 1 / -1 slides it in from below /
	 * above. The shown view is reused only for the position it shows.
	 */
	private void showPage(int position, int direction) {
		View old = mShownView;
		View convertView = (old != null && position == mPosition) ? old : null;
		View view = mAdapter.getView(position, convertView, this);
		mPosition = position;
		mShownView = view;
		if (view == old) {
			return;
		}
		// The page goes below the tip, if one is shown.
		int index = (mTipsView != null && mTipsView.getParent() == this) ? indexOfChild(mTipsView) : -1;
		addView(view, index);
		if (direction != 0) {
			view.startAnimation(makeAnimation(direction, 0f));
		}
		if (old != null) {
			if (direction != 0) {
				// A removed view with a running animation is drawn until the animation ends.
				old.startAnimation(makeAnimation(0f, -direction));
			} else {
				old.clearAnimation();
			}
			removeView(old);
		}
	}

	private Animation makeAnimation(float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(FLIP_DURATION);
		return anim;
	}

	private void clearPage() {
		if (mShownView != null) {
			mShownView.clearAnimation();
			removeView(mShownView);
			mShownView = null;
		}
	}

	private void showTips(boolean top) {
		if (mTipsView == null) {
			mTipsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_fliper_tips, this, false);
		}
		TextView text = (TextView) mTipsView.findViewById(R.id.TipsView);
		text.setText(top ? R.string.str_filper_tips_top : R.string.str_filper_tips_bottom);
		if (mTipsView.getParent() == null) {
			addView(mTipsView);
		}
		removeCallbacks(mHideTipsRunnable);
		postDelayed(mHideTipsRunnable, TIPS_DURATION);
	}

	private void hideTips() {
		removeCallbacks(mHideTipsRunnable);
		if (mTipsView != null && mTipsView.getParent() == this) {
			removeView(mTipsView);
		}
	}
}
