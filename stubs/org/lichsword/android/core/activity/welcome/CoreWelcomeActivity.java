// Replaces CoreWelcomeActivity of the outside utility library org.lichsword.
package org.lichsword.android.core.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the welcome picture (the window background from the manifest theme) for a moment, then
 * opens getMainActivityClass() and finishes.
 */
public abstract class CoreWelcomeActivity extends Activity {

	private static final long WELCOME_DELAY_MS = 2000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mOpenMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(CoreWelcomeActivity.this, getMainActivityClass()));
			finish();
		}
	};

	/** The screen to open once the welcome picture was shown; asked when the delay ends. */
	protected abstract Class<?> getMainActivityClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler.postDelayed(mOpenMain, WELCOME_DELAY_MS);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mOpenMain);
		super.onDestroy();
	}
}
