// Stands in for the image viewer widgets' GifView (net.dev123.yibo.widget), written from TotalImageActivity's calls and the GIF specification.
package net.dev123.yibo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF (87a/89a) into full frames and plays them, looping, into a target
 * ImageView on the main looper.
 */
public class GifView {

	public interface DecordFinishListner {
		void onDecordOk();
	}

	public enum GifImageType {
		SYNC_DECODER
	}

	private final ImageView mTarget;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DecordFinishListner mListener;
	private final List<Bitmap> mFrames = new ArrayList<Bitmap>();
	private final List<Integer> mDelays = new ArrayList<Integer>(); // ms per frame
	private int mIndex; // the frame the player shows next
	private int mWidth; // logical screen
	private int mHeight;

	private final Runnable mPlayer = new Runnable() {
		@Override
		public void run() {
			if (mFrames.isEmpty()) {
				return;
			}
			int shown = mIndex;
			mTarget.setImageBitmap(mFrames.get(shown));
			mIndex = (shown + 1) % mFrames.size();
			if (mFrames.size() > 1) {
				mHandler.postDelayed(this, mDelays.get(shown));
			}
		}
	};

	public GifView(Context context, ImageView target) {
		mTarget = target;
	}

	public void setListner(DecordFinishListner listener) {
		mListener = listener;
	}

	public void setGifImageType(GifImageType type) {
		// decoding is always synchronous, in setGifImage
	}

	/**
	 * Reads and closes the stream, decodes every frame, calls onDecordOk and starts playing.
	 * A stream that holds no GIF gives no frames and no call.
	 */
	public void setGifImage(InputStream is) {
		byte[] data;
		try {
			data = readAll(is);
		} catch (IOException e) {
			data = new byte[0];
		}
		List<int[]> pixels = new ArrayList<int[]>();
		decode(data, pixels, mDelays);
		for (int[] p : pixels) {
			mFrames.add(Bitmap.createBitmap(p, mWidth, mHeight, Config.ARGB_8888));
		}
		if (mFrames.isEmpty()) {
			return;
		}
		if (mListener != null) {
			mListener.onDecordOk();
		}
		mIndex = 0;
		mHandler.post(mPlayer);
	}

	/** Width of the GIF's logical screen, the width of every frame. */
	public int getFrameWidth() {
		return mWidth;
	}

	/** Pauses on the frame shown. */
	public void showCover() {
		mHandler.removeCallbacks(mPlayer);
	}

	/** Plays again from the next frame. */
	public void showAnimation() {
		mHandler.removeCallbacks(mPlayer);
		mHandler.post(mPlayer);
	}

	/** Stops playing and recycles the frames. */
	public void destroy() {
		mHandler.removeCallbacks(mPlayer);
		for (Bitmap b : mFrames) {
			b.recycle();
		}
		mFrames.clear();
		mDelays.clear();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Fills frames with one ARGB canvas (mWidth x mHeight) per image in d, composed over the
	 * frames before it, and delays with each one's time in ms. Leaves both empty when d is not
	 * a GIF; a truncated file keeps the frames read before the cut.
	 */
	private void decode(byte[] d, List<int[]> frames, List<Integer> delays) {
		// header: "GIF87a" or "GIF89a"
		if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F' || d[3] != '8'
				|| (d[4] != '7' && d[4] != '9') || d[5] != 'a') {
			return;
		}
		// logical screen descriptor
		int w = u16(d, 6);
		int h = u16(d, 8);
		int screenFlags = d[10] & 0xff;
		mWidth = w;
		mHeight = h;
		int[] canvas = new int[w * h];
		// from the graphic control extension, for the next image only
		int disposal = 0;
		int delay = 0;
		int transparent = -1;
		try {
			int p = 13;
			int[] global = new int[256];
			if ((screenFlags & 0x80) != 0) {
				p = readColors(d, p, 2 << (screenFlags & 7), global);
			}
			while (true) {
				int introducer = d[p++] & 0xff;
				if (introducer == 0x21) { // extension
					int label = d[p++] & 0xff;
					if (label == 0xF9 && (d[p] & 0xff) >= 4) {
						int flags = d[p + 1] & 0xff;
						disposal = (flags >> 2) & 7;
						delay = u16(d, p + 2) * 10;
						transparent = (flags & 1) != 0 ? d[p + 4] & 0xff : -1;
					}
					// the rest, and application, comment and plain text extensions, are skipped
					for (int n; (n = d[p++] & 0xff) != 0;) {
						p += n;
					}
				} else if (introducer == 0x2C) { // image descriptor
					int left = u16(d, p);
					int top = u16(d, p + 2);
					int fw = u16(d, p + 4);
					int fh = u16(d, p + 6);
					int flags = d[p + 8] & 0xff;
					p += 9;
					int[] colors = global;
					if ((flags & 0x80) != 0) {
						colors = new int[256];
						p = readColors(d, p, 2 << (flags & 7), colors);
					}
					int minCodeSize = d[p++] & 0xff;
					ByteArrayOutputStream lzw = new ByteArrayOutputStream();
					for (int n; (n = d[p++] & 0xff) != 0; p += n) {
						lzw.write(d, p, n); // throws IndexOutOfBoundsException past the end
					}
					byte[] indices = decodeLzw(lzw.toByteArray(), minCodeSize, fw * fh);
					int[] previous = disposal == 3 ? canvas.clone() : null;
					boolean interlaced = (flags & 0x40) != 0;
					for (int row = 0; row < fh; row++) {
						int y = top + (interlaced ? interlacedRow(row, fh) : row);
						if (y >= h) {
							continue;
						}
						for (int col = 0; col < fw && left + col < w; col++) {
							int idx = indices[row * fw + col] & 0xff;
							if (idx != transparent) {
								canvas[y * w + left + col] = colors[idx];
							}
						}
					}
					frames.add(canvas);
					delays.add(Math.max(delay, 20));
					// disposal: 2 clears the image's area (to transparent), 3 restores what was
					// under it, others leave it
					canvas = previous != null ? previous : canvas.clone();
					if (disposal == 2) {
						for (int y = top; y < top + fh && y < h; y++) {
							for (int x = left; x < left + fw && x < w; x++) {
								canvas[y * w + x] = 0;
							}
						}
					}
					disposal = 0;
					delay = 0;
					transparent = -1;
				} else { // 0x3B trailer, or nothing known
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// truncated file: keep the frames read so far
		}
	}

	/**
	 * Variable-length LZW decoding as GIF uses it: codes packed from the lowest bit, starting
	 * one bit wider than minCodeSize and growing up to 12 bits, with clear and end codes.
	 * Returns count colour indices; missing ones stay 0.
	 */
	private static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		short[] prefix = new short[4096]; // code of the string without its last index
		byte[] suffix = new byte[4096]; // last index of the code's string
		byte[] first = new byte[4096]; // first index of the code's string
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
			first[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int prev = -1;
		int bits = 0;
		int bitCount = 0;
		int pos = 0;
		int outPos = 0;
		while (outPos < count) {
			while (bitCount < codeSize) {
				if (pos >= data.length) {
					return out;
				}
				bits |= (data[pos++] & 0xff) << bitCount;
				bitCount += 8;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (prev == -1) {
				if (code > clear) {
					break; // a first code must be a single index
				}
				out[outPos++] = suffix[code];
				prev = code;
				continue;
			}
			if (code > next) {
				break; // corrupt data
			}
			if (next < 4096) {
				// the new entry is prev's string plus the first index of code's string (of
				// itself when code is this very entry)
				prefix[next] = (short) prev;
				suffix[next] = code < next ? first[code] : first[prev];
				first[next] = first[prev];
				next++;
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			int sp = 0;
			int c = code;
			while (c > end) {
				stack[sp++] = suffix[c];
				c = prefix[c];
			}
			stack[sp++] = suffix[c];
			while (sp > 0 && outPos < count) {
				out[outPos++] = stack[--sp];
			}
			prev = code;
		}
		return out;
	}

	/** The picture row of the row-th row stored in an interlaced image of height h. */
	private static int interlacedRow(int row, int h) {
		int n = (h + 7) / 8; // pass 1: every 8th row from 0
		if (row < n) {
			return row * 8;
		}
		row -= n;
		n = (h + 3) / 8; // pass 2: every 8th row from 4
		if (row < n) {
			return row * 8 + 4;
		}
		row -= n;
		n = (h + 1) / 4; // pass 3: every 4th row from 2
		if (row < n) {
			return row * 4 + 2;
		}
		return (row - n) * 2 + 1; // pass 4: every 2nd row from 1
	}

	private static int readColors(byte[] d, int p, int count, int[] colors) {
		for (int i = 0; i < count; i++, p += 3) {
			colors[i] = 0xff000000 | (d[p] & 0xff) << 16 | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff);
		}
		return p;
	}

	private static int u16(byte[] d, int p) {
		return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
	}
}
