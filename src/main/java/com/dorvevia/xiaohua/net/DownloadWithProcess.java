package com.dorvevia.xiaohua.net;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params {url, target path} with percent reports. The target path is the cache file name
 * plus ".temp"; once the whole body is written the file is renamed to the name without ".temp",
 * and only then 100 is reported. A failed or cancelled download reports no 100 and deletes the
 * temp file.
 */
public class DownloadWithProcess extends AsyncTask<String, Integer, Boolean> {

	private static final String TEMP_SUFFIX = ".temp";

	public interface DownloadReport {
		void reportProcess(int process);
	}

	private DownloadReport mReport;

	public DownloadWithProcess(DownloadReport report) {
		mReport = report;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		String tempPath = params[1];
		File tempFile = new File(tempPath);
		boolean isSuccess = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no Content-Length: no percent then, only the final 100.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[4096];
				long count = 0;
				int lastPercent = -1;
				int len;
				while (!isCancelled() && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					if (total > 0) {
						// 100 is left to onPostExecute, after the rename.
						int percent = (int) (count * 100 / total);
						if (percent != lastPercent && percent < 100) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!isCancelled()) {
				// The caller always passes the cache name + ".temp".
				File cacheFile = new File(tempPath.substring(0,
						tempPath.length() - TEMP_SUFFIX.length()));
				isSuccess = tempFile.renameTo(cacheFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (!isSuccess) {
				tempFile.delete();
			}
		}
		return isSuccess;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mReport.reportProcess(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Not called after cancel(); then nothing more is reported.
		if (result) {
			mReport.reportProcess(100);
		}
	}
}
