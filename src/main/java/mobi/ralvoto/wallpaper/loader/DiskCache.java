/*
 * Maps each URL to one file in the cache directory's wallpaper folder and offers path lookup,
 * writing, removal and clearing. Every call recomputes the path from the URL's MD5, so the same
 * URL always leads to the same file.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.ralvoto.wallpaper.remote.NetworkUtil;

/**
 * The downloaded full-size pictures, one file a URL (named by the URL's MD5) in the cache folder
 * "wallpaper"; emptied when an ImageLoader starts.
 */
public class DiskCache {
	private static File folder(Context context) {
		File dir = new File(context.getCacheDir(), "wallpaper");
		// mkdirs runs on every call, so the folder is recreated if the system emptied the cache in
		// between.
		dir.mkdirs();
		return dir;
	}

	public static String getPath(Context context, String url) {
		return new File(folder(context), NetworkUtil.md5(url)).getPath();
	}

	/** Null when the file cannot be written. */
	public static FileOutputStream openForWrite(Context context, String url) {
		try {
			// Opening the stream creates the file or truncates an existing one; the caller owns
			// the stream and must close it.
			return new FileOutputStream(getPath(context, url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void remove(Context context, String url) {
		new File(getPath(context, url)).delete();
	}

	public static void clear(Context context) {
		for (File file : folder(context).listFiles()) {
			file.delete();
		}
	}

	/** The cached file of the URL, or null when it is not cached. */
	public static File getCachedFile(Context context, String url) {
		File file = new File(getPath(context, url));
		// A missing entry or a directory under that name both count as not cached.
		return file.isFile() ? file : null;
	}
}
