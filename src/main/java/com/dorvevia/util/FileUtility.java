package com.dorvevia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

	/**
	 * Copies from into to, making to's parent folders. An existing to is kept (and false returned)
	 * unless rewrite is true. False also when from is not an existing file or the copy fails.
	 */
	public static boolean copyfile(File from, File to, boolean rewrite) {
		if (!from.exists() || !from.isFile()) {
			return false;
		}
		if (to.exists() && !rewrite) {
			return false;
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
