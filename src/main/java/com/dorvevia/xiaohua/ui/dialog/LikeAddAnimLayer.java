/*
 * Short popup animation placed at the bottom left of a given view's window. show opens the popup
 * and runs the show animation on its text. That animation's end starts the hide animation, and the
 * hide animation's end sends MSG_FINISH to the handler, which dismisses the popup.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevia.xiaohua.R;

public class LikeAddAnimLayer {
	private Animation showAnimation;
	private Animation hideAnimation;
	private Context mCx;
	private final static int MSG_FINISH = 1;
	private TextView mTextView;
	private PopupWindow mWindow;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this object, so the
	 * dismiss runs on a later pass of that loop, not inside the animation callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				mWindow.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public LikeAddAnimLayer(Context cx) {
		mCx = cx;
		// The popup must be built before the animations can run, because makePopupWindow assigns
		// mTextView.
		mWindow = makePopupWindow();

		// Animation
		showAnimation = AnimationUtils.loadAnimation(mCx,
				R.anim.anim_like_add);
		hideAnimation = AnimationUtils.loadAnimation(mCx,
				R.anim.anim_like_add_out);

		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startHideAnim();
			}
		});

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(MSG_FINISH);
			}
		});

	}

	protected void startHideAnim() {
		mTextView.startAnimation(hideAnimation);
	}

	/**
	 * show at the bottom left of pView's window
	 * 
	 * @param pView
	 */
	public void show(View pView) {
		// Anchored bottom-left of pView's window, 0 pixels in from the left and 40 up from the
		// bottom.
		mWindow.showAtLocation(pView, Gravity.BOTTOM | Gravity.LEFT, 0, 40);
		mTextView.startAnimation(showAnimation);
	}

	private PopupWindow makePopupWindow() {

		PopupWindow window = new PopupWindow(mCx);

		Resources res = mCx.getResources();
		// A null background is set on purpose, so the popup draws only its content view.
		window.setBackgroundDrawable(null);
		window.setWidth(res.getDimensionPixelSize(R.dimen.win_width_like_add));
		window.setHeight(res.getDimensionPixelSize(R.dimen.win_height_like_add));

		LayoutInflater inflater = LayoutInflater.from(mCx);
		View contentView = inflater.inflate(R.layout.layout_like_add_anim,
				null, false);
		mTextView = (TextView) contentView.findViewById(R.id.txt_addlike_anim);

		window.setContentView(contentView);
		window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.AnimationLikeAdd);

		return window;
	}

}
