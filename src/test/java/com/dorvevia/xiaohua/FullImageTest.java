/*
 * Tests the full-screen picture viewer opened from a main-screen page, covering download progress,
 * the image cache, saving to external storage, gif playback and a failed download. The helpers
 * read the viewer's state: the bitmap in img_content, the x scale of its image matrix, and the
 * percentage text. A percentage of "100%" is the signal that a download has finished. The first
 * test reopens the same picture to check that a cached file is shown without a new download, which
 * leaves the progress text at "0%".
 */
package com.dorvevia.xiaohua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevia.xiaohua.business.DataManagerCenter;
import com.dorvevia.xiaohua.ui.activity.MainFlipActivity;
import com.dorvevia.xiaohua.ui.activity.TotalImageActivity;
import com.dorvevia.xiaohua.ui.myview.MyXiaohuaItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lichsword.android.util.ImageManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class FullImageTest extends AppTestBase {

	/**
	 * Base of the picture URLs that the items point to; each test adds the item id and extension.
	 */
	private static final String PICS = "http://pic.jokes.example/pics/";

	/** Taps the shown page's picture and opens the viewer it starts. */
	private static Activity openShownPicture(MainFlipActivity main) {
		((MyXiaohuaItem) flipView(main).getSelectedView()).getmUidata().imageAreaView.performClick();
		return follow(main);
	}

	private static Bitmap shown(Activity image) {
		// The casts assume the viewer holds a BitmapDrawable, and the gif test relies on this for
		// its frames too.
		return ((BitmapDrawable) ((ImageView) image.findViewById(R.id.img_content)).getDrawable()).getBitmap();
	}

	private static float scale(Activity image) {
		// getValues fills all nine entries of the 3x3 matrix. MSCALE_X is the horizontal scale,
		// for example 320/240 ≈ 1.333 when a 240 px picture is stretched to the 320 px screen
		// width.
		float[] values = new float[9];
		((ImageView) image.findViewById(R.id.img_content)).getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void await100(Activity image) {
		// The view is looked up once, outside the lambda, so each poll only reads its text.
		TextView percent = image.findViewById(R.id.txtLoadingProcess);
		await(() -> "100%".equals(percent.getText().toString()));
	}

	@Test
	public void pictureDownloadsShowsAtScreenWidthSavesAndCloses() throws Exception {
		MainFlipActivity main = startToMain();
		// Pictures are opened from the shown page, so the items must be loaded first.
		await(() -> !DataManagerCenter.getInstance().getItemDatas().isEmpty());
		flip(flipView(main), true); // item 102, a png of 240 px
		String url = PICS + "102.png";
		Activity image = openShownPicture(main);
		assertEquals(url, image.getIntent().getStringExtra(TotalImageActivity.EXTRA_URL));

		await100(image);
		// Once the percentage reaches 100%, the cache file must exist with no .temp file left
		// beside it.
		File cache = ImageManager.getInstance().getImageCacheFile(url);
		assertTrue(cache.exists());
		assertFalse(new File(cache.getPath() + ".temp").exists());
		ImageView face = image.findViewById(R.id.img_loading_face);
		// The loading face must end on loading_happy_6, checked through the resource id its
		// drawable was created from.
		assertEquals(R.drawable.loading_happy_6, shadowOf(face.getDrawable()).getCreatedFromResId());
		assertEquals(240, shown(image).getWidth());
		// A 240 px wide bitmap drawn 320 px wide gives an x scale of 320/240 ≈ 1.333.
		assertEquals(320 / 240f, scale(image), 0.001f);
		assertEquals(View.GONE, image.findViewById(R.id.layout_loading).getVisibility());

		// Saving needs mounted external storage, so the state is set before save is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		image.findViewById(R.id.btnSave).performClick();
		// The copy goes under tao123.xiaohua/keep, named after the cache file plus .png, and must
		// match the cache file byte for byte.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"tao123.xiaohua/keep/" + cache.getName() + ".png");
		assertArrayEquals(Files.readAllBytes(cache.toPath()), Files.readAllBytes(saved.toPath()));

		// A tap on the picture closes the viewer.
		image.findViewById(R.id.img_content).performClick();
		assertTrue(image.isFinishing());

		// the second open shows the cached file at once
		Activity again = openShownPicture(main);
		// The reopened viewer hides loading at once and its progress text never leaves "0%", so no
		// download ran.
		assertEquals(View.GONE, again.findViewById(R.id.layout_loading).getVisibility());
		assertEquals(240, shown(again).getWidth());
		assertEquals("0%", ((TextView) again.findViewById(R.id.txtLoadingProcess)).getText().toString());
	}

	@Test
	public void gifPlaysInGifView() {
		MainFlipActivity main = startToMain();
		await(() -> !DataManagerCenter.getInstance().getItemDatas().isEmpty());
		Activity image = openShownPicture(main); // item 101, a gif of two 500 ms frames
		assertEquals(PICS + "101.gif", image.getIntent().getStringExtra(TotalImageActivity.EXTRA_URL));
		await100(image);
		shadowOf(Looper.getMainLooper()).idle(); // never to the end: the gif loops
		assertEquals(View.GONE, image.findViewById(R.id.layout_loading).getVisibility());
		// The first frame's bitmap is kept. Advancing 500 ms, one frame's duration, must put a
		// different bitmap object in the view.
		Bitmap first = shown(image);
		assertEquals(240, first.getWidth());
		assertEquals(320 / 240f, scale(image), 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotSame(first, shown(image));
	}

	@Test
	public void failedDownloadLeavesNoFileAndKeepsLoading() throws Exception {
		String url = PICS + "999.png"; // the server answers 404
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalImageActivity.class)
				.putExtra(TotalImageActivity.EXTRA_URL, url);
		// The viewer is built directly with the URL extra; no main screen is needed.
		Activity image = Robolectric.buildActivity(TotalImageActivity.class, intent).setup().get();
		// the serial executor runs this after the download
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 10 s bound makes the test fail rather than hang if the serial queue never reaches
		// the latch.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// idle runs whatever the finished download posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		File cache = ImageManager.getInstance().getImageCacheFile(url);
		// After a 404, neither the cache file nor its .temp file may exist, the progress stays at
		// "0%" and the loading layout stays visible.
		assertFalse(cache.exists());
		assertFalse(new File(cache.getPath() + ".temp").exists());
		assertEquals("0%", ((TextView) image.findViewById(R.id.txtLoadingProcess)).getText().toString());
		assertEquals(View.VISIBLE, image.findViewById(R.id.layout_loading).getVisibility());
	}
}
