/*
 * Full-screen viewer for one image whose URL arrives in the EXTRA_URL intent extra. Every load
 * attempt goes through setContentViewUrl. A cached file is shown at once, either as an animated
 * GifView when the URL counts as a GIF or as a decoded bitmap in the touch view otherwise. With no
 * cached file, a DownloadWithProcess task starts, and its reportProcess callbacks move the loading
 * face and percentage and, at 100, run setContentViewUrl again. isInitialized turns true only once
 * something is shown, and onResume uses it to choose between restarting the GIF and retrying the
 * load.
 */
package com.dorvevia.xiaohua.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevia.util.DeviceInfo;
import com.dorvevia.util.FileUtility;
import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.R;
import com.dorvevia.xiaohua.net.DownloadWithProcess;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.dev123.yibo.widget.GifView;
import net.dev123.yibo.widget.ImageViewTouchBase;
import net.dev123.yibo.widget.TouchImageView;

import org.lichsword.android.util.ImageManager;
import org.lichsword.android.util.net.NetworkUtil;
import org.lichsword.android.util.sdcard.CacheFileHelper;
import org.lichsword.android.util.sdcard.StorageUtil;
import org.lichsword.java.util.StringUtil;

public class TotalImageActivity extends Activity implements View.OnClickListener,DownloadWithProcess.DownloadReport,GifView.DecordFinishListner {

	/**
	 * Intent extra key; its string value is the image URL that initContentData stores in mUrl.
	 */
	public static final String EXTRA_URL = "EXTRA_URL";
	// UI components
	private TouchImageView ivViewTouchBase;
	private GifView mGifView;
	private View mLayoutLoading;
	private ImageView mLoadingFaceImageView;
	private TextView mLoadingProcessTextView;

	private String mUrl; // 图片地址
	private DownloadWithProcess asynTask;
	/**
	 * Set when the URL is handled as a GIF; once initialized, onResume then restarts the animation
	 * that onPause covered.
	 */
	private boolean isGif;
	private String TAG = TotalImageActivity.class.getName();
	private boolean isInitialized = false; // 记录当前是否已经初始化
	/**
	 * Pixel width of the shown bitmap or first GIF frame, used as the divisor for the
	 * fit-to-screen zoom.
	 */
	private int mOrigWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreApplication.sInstance.addActivity(this);
		// Views are built before the URL is read; nothing is loaded here, because onResume, which
		// runs next, starts the first load.
		initContentView();
		initContentData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(mGifView != null )
		{
			// The GIF is covered while paused and restarted by showAnimation in onResume.
			mGifView.showCover();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading starts here rather than in onCreate, so coming back before anything was shown
		// tries the load again, unless its download is still running.
		if (isInitialized) {
			if(isGif)
			{
				mGifView.showAnimation();
			}
			
		} else if (asynTask == null || asynTask.getStatus() == AsyncTask.Status.FINISHED) {
			setContentViewUrl(mUrl);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity are passed to the touch view as well, so it can react to
		// gestures outside its own bounds; the activity's own result is still returned.
		if (ivViewTouchBase != null) {
			ivViewTouchBase.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
	}

	/**
	 * Clears the touch view, destroys the GIF view and cancels a running download with
	 * interruption, then nulls the fields so later code sees nothing left to release.
	 */
	private void recycle() {
		if (ivViewTouchBase != null) {
			ivViewTouchBase.clear();
		}
		if(mGifView != null)
		{
			mGifView.destroy();
			mGifView = null;
		}
		if(asynTask != null)
		{
			asynTask.cancel(true);
			asynTask = null;
		}

	}

	@SuppressLint("NewApi")
	private void initContentView() {
		setContentView(R.layout.activity_total_image);
		
		mLayoutLoading = findViewById(R.id.layout_loading);
		mLayoutLoading.setVisibility(View.VISIBLE);
		mLoadingFaceImageView = (ImageView) mLayoutLoading.findViewById(R.id.img_loading_face);
		mLoadingProcessTextView = (TextView)  mLayoutLoading.findViewById(R.id.txtLoadingProcess);
		ivViewTouchBase = (TouchImageView) findViewById(R.id.img_content);
		// Bitmaps the touch view discards are recycled here, skipping null and already recycled
		// ones.
		ivViewTouchBase.setRecycler(new ImageViewTouchBase.Recycler() {
			public void recycle(Bitmap b) {
				if (b != null && !b.isRecycled()) {
					Log.d(TAG, "Recycle Bitmap : " + b);
					b.recycle();
				}
			}
		});
		// 点击后关闭页面
		ivViewTouchBase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 读取传入的图片地址
	 */
	private void initContentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUrl = intent.getStringExtra(EXTRA_URL);
		}
	}

	/**
	 * Shows the image for url from the cache when its file exists, otherwise starts a download; a
	 * failed or skipped load leaves isInitialized false so onResume can retry.
	 */
	private void setContentViewUrl(String url) {
		Log.e(TAG, "setContentViewUrl");
		try
		{
			int screenW = DeviceInfo.getScreenWidth(this);
			if(StringUtil.isGif(url))
			{
				isGif = true;
				File file = ImageManager.getInstance().getImageCacheFile(url);
				if (file != null && file.exists()) {
					try {
						FileInputStream ist = new FileInputStream(file);
						mGifView = new GifView(this,ivViewTouchBase);
						// The GifView draws into the touch view and calls onDecordOk on this
						// activity after decoding, which sets the zoom.
						mGifView.setListner(this);
						mGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
						mGifView.setGifImage(ist);
						mLayoutLoading.setVisibility(View.GONE);
						isInitialized = true;

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				} else {

					if (NetworkUtil.isNetworkAvailable(CoreApplication.sInstance)) {
						// Download arguments: index 0 is the source URL, index 1 the destination,
						// the cache file name with ".temp" appended.
						String[] arrDownloadComponent = new String[2];
						arrDownloadComponent[0] = url;
						arrDownloadComponent[1] = getTempDownloadPath(url);
						asynTask = new DownloadWithProcess(this);
						asynTask.execute(arrDownloadComponent);
						
					} else {
						// Without network only a toast appears; the loading layout stays and the
						// next onResume tries again.
						Toast.makeText(this, CoreApplication.mStrLostNetworkString,
								CoreApplication.mToastTimes).show();
					}
				}
			}
			else
			{
				File file = ImageManager.getInstance().getImageCacheFile(url);
				if (file != null && file.exists()) {
					Bitmap bitmap = null;
					try {
						FileInputStream ist = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(ist);
						ist.close();
						if (bitmap != null) {
							ivViewTouchBase.setImageBitmap(bitmap);
							mLayoutLoading.setVisibility(View.GONE);
							mOrigWidth = bitmap.getWidth();
							// Zooms up only to fill the screen width and never shrinks: screen 720
							// and bitmap 360 give 2.0, while bitmap 1080 gives 0.67, so
							// zoomIn(1.0) is used.
							float fDiv = screenW * 1.0f / mOrigWidth;
							if(fDiv > 1.0f)
							{
								ivViewTouchBase.zoomIn(fDiv);
							}
							else
							{
								ivViewTouchBase.zoomIn(1.0f);
							}
							isInitialized = true;

						}

					} catch (IOException e1) {
						e1.printStackTrace();
						// A read failure after decoding recycles the bitmap; the loading layout
						// stays visible.
						CacheFileHelper.recyleBitmap(bitmap);
					}
				} else {

					// 先设置成默认的图片
					ivViewTouchBase.setImageDrawable(getDefaultImageDrawable());
					if (NetworkUtil.isNetworkAvailable(CoreApplication.sInstance)) {
						String[] arrDownloadComponent = new String[2];
						arrDownloadComponent[0] = url;
						arrDownloadComponent[1] = getTempDownloadPath(url);
						asynTask = new DownloadWithProcess(
								this);
						asynTask.execute(arrDownloadComponent);
					} else {
						Toast.makeText(this,
								CoreApplication.mStrLostNetworkString,
								CoreApplication.mToastTimes).show();
					}
				}
			}
		}catch(OutOfMemoryError e)
		{
			// Running out of memory while decoding leaves isInitialized false and the loading
			// layout shown, so the next onResume retries.
			e.printStackTrace();
		}
		

	}

	/**
	 * For a cache name X the result is X.temp.
	 */
	private String getTempDownloadPath(String url) {
		String strPathString = ImageManager.getInstance().getImageCacheFileName(url);
		return strPathString + ".temp";
	}

	private Drawable getDefaultImageDrawable() {
		return null;
	}

	/**
	 * Scales each axis on its own to exactly w by h without keeping the aspect ratio: 200x100 to
	 * 400x400 uses factors 2.0 and 4.0.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}

	@Override
	public void onClick(View v) {
		// The save button copies the cached file to tao123.xiaohua/keep on external storage; any
		// other view closes the activity.
		if (R.id.btnSave == v.getId()) {
			File fRoot = StorageUtil.getExternalStorageDirectory();
			if (fRoot != null) {
				File externalDirFile = new File(fRoot, "tao123.xiaohua");
				File image = ImageManager.getInstance().getImageCacheFile(mUrl);
				File f = new File(externalDirFile, "keep");
				// Extension is everything from the URL's last dot, so ".../a.jpg" gives ".jpg"
				// appended to the cache file name.
				String strFileType = mUrl.substring(mUrl.lastIndexOf("."));
				File saveFile = new File(f, image.getName()+strFileType);
				boolean isSaved = FileUtility.copyfile(image, saveFile, true);
				if (isSaved) {
					Toast.makeText(this,
							"已存储到:" + saveFile.getPath(), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void reportProcess(int process) {
		// Maps the percentage to one of seven faces in steps of 16: 40 gives index 2 (sleep), and
		// 96 through 100 give index 6; index 6 repeats the happy face.
		int faceIdx = process/16;
		int drawableid = R.drawable.loading_sad_1;
		mLoadingProcessTextView.setText(String.valueOf(process)+"%");
		switch(faceIdx)
		{
		case 0:
			drawableid = R.drawable.loading_sad_1;
			break;
		case 1:
			drawableid = R.drawable.loading_doubt_2;
			break;
		case 2:
			drawableid = R.drawable.loading_sleep_3;
			break;
		case 3:
			drawableid = R.drawable.loading_surprise_4;
			break;
		case 4:
			drawableid = R.drawable.loading_smile_5;
			break;
		case 5:
			drawableid = R.drawable.loading_happy_6;
			break;
		case 6:
			drawableid = R.drawable.loading_happy_6;
			break;
		default:break;
		}
		mLoadingFaceImageView.setImageResource(drawableid);
		
		// At completion the load path runs again and finds the cache file or, if it is still
		// absent, starts another download.
		if(100 == process)
		{
			Log.e(TAG, "Download ok");
			setContentViewUrl(mUrl);
		}
		
	}

	@Override
	public void onDecordOk() {
		if(mGifView != null)
		{
			// Stretches the GIF frame to screen width in either direction: a 240 wide frame on a
			// 720 screen gives zoom 3.0.
			mOrigWidth = mGifView.getFrameWidth();
			int toWidth = DeviceInfo.getScreenWidth(this);
			float fDiv = 1.0f * toWidth / mOrigWidth;
			ivViewTouchBase.zoomIn(fDiv);
		}
	}



}
