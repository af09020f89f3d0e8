/*
 * Full-screen dialog that announces how many items were added. Showing it plays three animations
 * on the tips board in a chain: each one's end starts the next, and the last one hides the dialog.
 * A tap on the background hides it sooner. The count text comes from DataManagerCenter when the
 * dialog is shown.
 */
package com.dorvevia.xiaohua.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;

public class DailyUpdateTips extends Dialog {

	private Animation showAnimation;
	private Animation middleAnimation;
	private Animation hideAnimation;
	private MainFlipActivity mParent;
	private View mTipsBoardView;
	private TextView mTextView;

	/**
	 * The context must be a MainFlipActivity, because the cast fails otherwise; its resources
	 * format the count message.
	 */
	public DailyUpdateTips(Context context, int theme) {
		super(context, theme);
		mParent = ((MainFlipActivity) context);

		setContentView(R.layout.layout_daily_update_tips);
		setCanceledOnTouchOutside(true);

		// 一定要设置Attributes，才能全屏。
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		mTextView = (TextView) findViewById(R.id.txt_new_item);
		mTipsBoardView = findViewById(R.id.tipBarod);
		View backView = findViewById(R.id.tipsBg);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hide();
			}
		});

		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_tips_show);
		middleAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_tips_midle);
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_tips_hide);

		// Chain: show ends, middle starts; middle ends, hide starts; hide ends, the dialog hides.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startMiddleAnim();
			}
		});

		middleAnimation.setAnimationListener(new Animation.AnimationListener() {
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
				hide();
			}
		});

	}

	protected void startHideAnim() {
		mTipsBoardView.startAnimation(hideAnimation);
	}

	@Override
	public void show() {
		super.show();
		String countString = DataManagerCenter.getInstance()
				.getmNewItemCountString();
		// An empty count leaves the layout's text unchanged instead of formatting an empty number.
		if (!countString.equals("")) {
			mTextView.setText(mParent.getResources().getString(
					R.string.str_daily_update, countString));
		}
		// Starting the animation after super.show puts the first animation on an already visible
		// window.
		mTipsBoardView.startAnimation(showAnimation);
	}

	@Override
	public void hide() {
		super.hide();
	}

	protected void startMiddleAnim() {
		mTipsBoardView.startAnimation(middleAnimation);
	}

}
