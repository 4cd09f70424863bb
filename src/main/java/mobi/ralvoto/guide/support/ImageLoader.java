/*
 * Process-wide loader that turns an image URL into a bitmap from a memory cache, then a disk
 * cache, then an HTTP download, falling back to a placeholder drawable. loadImage reads only the
 * caches. loadImageWithOptions downloads, and reads and fills both caches only when isLook is
 * true. The caches are static, so clearCache affects every caller.
 */
package mobi.ralvoto.guide.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

import mobi.ralvoto.guide.GuideDrawables;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
	private static ImageLoader instance;

	public Context context;
	static BitmapLruCache memoryCache = new BitmapLruCache();
	static DiskImageCache diskCache = null;

	final int placeholderResId = GuideDrawables.defaultIcon;
	// blank image
	private final Bitmap placeholder;

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			// The first caller's context is kept for the life of the instance; later calls ignore
			// the context they pass.
			instance = new ImageLoader(context);
		}
		return instance;
	}

	private ImageLoader(Context context) {
		this.context = context;
		diskCache = new DiskImageCache(context);
		placeholder = ((BitmapDrawable) this.context.getResources().getDrawable(placeholderResId)).getBitmap();
	}

	public Bitmap loadImage(String url) {
		Bitmap bmp = null;

		if (url == null || "".equals(url)) {
			return placeholder;
		}

		// 从内存中取，如果不行就从存储卡中取
		bmp = memoryCache.get(url);
		if (bmp == null) {
			bmp = diskCache.get(url);
			if (bmp == null) {
				bmp = placeholder;
			}
		}

		return bmp;

	}

	public Bitmap loadImageWithOptions(String url, Boolean isLook) {
		Bitmap bmp = null;

		if (url == null || "".equals(url)) {
			// Without caching, an empty URL yields null instead of the placeholder.
			return isLook ? placeholder : null;
		}

		bmp = memoryCache.get(url); 
		if (isLook) {// 使用缓存
			if (bmp != null) {
				return bmp;
			} else {// 先从本地缓存中获取
				bmp = diskCache.get(url);
				if (bmp != null) {
					memoryCache.put(url, bmp);
					return bmp;
				}
			}
		}

		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = resp.getEntity();
				InputStream is = entity.getContent();
				// The wrapper lets the decoder skip ahead even when the network stream's own skip
				// returns zero before the end.
				InputStream ism = new FullSkipInputStream(is);
				bmp = BitmapFactory.decodeStream(ism);
				// With isLook false, a failed decode returns null and nothing is cached.
				if (isLook) {
					if (bmp == null){
						return placeholder;
					}
					memoryCache.put(url, bmp);
					diskCache.put(bmp, url);
				}
				is.close();
				return bmp;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on a non-200 response or an I/O error: the placeholder for cached lookups, null
		// otherwise.
		if (isLook == false) {
			return null;
		} else {
			return placeholder;
		}
	}

	public Bitmap getPlaceholder() {
		return placeholder;
	}
	public void clearCache() {
		memoryCache.clear();
		diskCache.clear();
	}
}
