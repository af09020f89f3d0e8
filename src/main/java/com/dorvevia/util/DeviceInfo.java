/*
 * Reads the display metrics from a context's resources, and from them the screen width in pixels.
 */
package com.dorvevia.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}
}
