package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a downloaded picture subsampled by a power of two, no smaller than the target size
 * (the display's, set by WallpaperOnlineActivity).
 */
public class BitmapDecoder {
	/**
	 * Static and shared by every caller; these defaults hold until setTargetSize is called.
	 */
	private static int targetWidth = 480;
	private static int targetHeight = 800;

	public static void setTargetSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}

	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated; an undecodable file leaves them at -1, so the loop never runs.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Halving goes on only while both sides stay at or above the target: 2000x3000 with a
		// 480x800 target passes at 2 (1000x1500) but fails at 4 (750 < 800), so inSampleSize ends
		// at 2.
		while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
				&& options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
