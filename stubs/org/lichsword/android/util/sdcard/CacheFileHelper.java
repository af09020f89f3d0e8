// Replaces CacheFileHelper of the outside utility library org.lichsword.
package org.lichsword.android.util.sdcard;

import android.graphics.Bitmap;

public class CacheFileHelper {

	/** Recycles the bitmap unless it is null or already recycled. */
	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
