/*
 * Stores and reads bitmaps on disk by URL, one file per URL in the guide-images folder under the
 * app cache directory, each written as a full-quality PNG.
 */
package mobi.ralvoto.guide.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The guide's icons on disk, one PNG a URL in the app's cache folder, for ImageLoader.
 */
public class DiskImageCache {
	private final File dir;

	public DiskImageCache(Context context) {
		dir = new File(context.getCacheDir(), "guide-images");
		dir.mkdirs();
	}

	/**
	 * The file is named by the decimal url.hashCode(), so two URLs with the same hash share one
	 * file and the later put replaces the earlier picture.
	 */
	private File fileOf(String url) {
		return new File(dir, String.valueOf(url.hashCode()));
	}

	public Bitmap get(String url) {
		File file = fileOf(url);
		// Null when no file exists for the URL; decodeFile also gives null when the file cannot be
		// decoded.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void put(Bitmap bitmap, String url) {
		try (FileOutputStream out = new FileOutputStream(fileOf(url))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A write failure is only logged, so the picture is simply not cached and get keeps
			// returning null for it.
			e.printStackTrace();
		}
	}

	public void clear() {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and then nothing is
		// deleted.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
