// Stands in for the image viewer widgets' ImageViewTouchBase (net.dev123.yibo.widget), written from TotalImageActivity's calls.
package net.dev123.yibo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws through its image matrix and remembers the bitmap it shows, so that
 * clear() can hand it to a Recycler.
 */
public class ImageViewTouchBase extends ImageView {

	public interface Recycler {
		void recycle(Bitmap b);
	}

	private Recycler mRecycler;
	private Bitmap mBitmap; // the bitmap shown, for the recycler

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		mRecycler = r;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable == null) {
			mBitmap = null;
		}
	}

	/**
	 * Empties the view, then hands the bitmap it showed to the recycler.
	 */
	public void clear() {
		Bitmap old = mBitmap;
		setImageDrawable(null);
		if (mRecycler != null && old != null) {
			mRecycler.recycle(old);
		}
	}

	/**
	 * Shows the picture scaled by scale from its top-left corner.
	 */
	public void zoomIn(float scale) {
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(m);
	}
}
