/*
 * Copies an item's bitmaps to PNG files in the files folder, each named by the MD5 of its URL, and
 * reads them back through BitmapDecoder's sampling. Unlike the cache folder, the files folder is
 * not emptied by the system when space runs low.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import mobi.ralvoto.wallpaper.remote.NetworkUtil;

/**
 * The pictures of the recent list (type -400): an applied or saved item's thumbnail and full
 * picture, kept by URL under the files folder "recent", where DiskCache.clear does not reach.
 */
class PreviewStore {
	static void save(Context context, ImageItem item) {
		// The thumbnail goes under thumbnailFile and the full picture under originalFile, each
		// only when its soft reference still holds a bitmap.
		write(context, item.thumbnailFile, item.bitmap);
		write(context, item.originalFile, item.bitmapRef);
	}

	private static void write(Context context, String url, SoftReference<Bitmap> ref) {
		// The collector may clear a soft reference at any time, so a missing bitmap just skips
		// that file without an error.
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap != null) {
			try (FileOutputStream out = new FileOutputStream(file(context, url))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The kept picture of the URL, or null. */
	static Bitmap load(Context context, String url) {
		File file = file(context, url);
		// Read back through BitmapDecoder, so the picture may come back subsampled to the current
		// target size.
		return file.isFile() ? BitmapDecoder.decodeFile(file.getPath()) : null;
	}

	private static File file(Context context, String url) {
		File dir = new File(context.getFilesDir(), "recent");
		dir.mkdirs();
		return new File(dir, NetworkUtil.md5(url));
	}
}
