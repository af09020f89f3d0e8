// Replaces StringUtil of the outside utility library org.lichsword.
package org.lichsword.java.util;

import java.util.Locale;

public class StringUtil {

	/** True when the url ends with ".gif", in any case. */
	public static boolean isGif(String url) {
		return url != null && url.toLowerCase(Locale.US).endsWith(".gif");
	}
}
