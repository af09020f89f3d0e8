// Replaces LogHelper of the outside utility library org.lichsword.
package org.lichsword.android.util.log;

import android.util.Log;

public class LogHelper {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
