// Replaces StorageUtil of the outside utility library org.lichsword.
package org.lichsword.android.util.sdcard;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/** The external storage folder, or null when it is not mounted. */
	public static File getExternalStorageDirectory() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}
}
