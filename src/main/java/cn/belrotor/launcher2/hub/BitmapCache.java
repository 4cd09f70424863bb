/*
 * Keeps bitmaps in memory by string id, bounded by an estimated byte total. put adds each bitmap's
 * size and then trims from the least recently accessed end until the total fits, while get only
 * reads.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {

	/**
	 * The access-order flag (true) makes get move an entry to the tail, so the iteration in
	 * trimToSize meets the least recently used bitmaps first.
	 */
	private Map entries = Collections
			.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
	private long currentSize = 0;
	private long maxSize = 1000000;

	public BitmapCache() {
		// Overrides the field default, e.g. a 64 MB heap limit gives a 16 MB cache.
		this.setMaxSize(Runtime.getRuntime().maxMemory() / 4);
	}

	public void setMaxSize(long size) {
		this.maxSize = size;
	}

	public Bitmap get(String id) {
		try {
			return !entries.containsKey(id) ? null : (Bitmap) entries.get(id);
		} catch (NullPointerException e) {
			return null;
		}
	}

	public void put(String id, Bitmap bitmap) {
		try {
			if (entries.containsKey(id))
				this.currentSize -= sizeOf(((Bitmap) entries.get(id)));
			this.entries.put(id, bitmap);
			this.currentSize += sizeOf(bitmap);
			this.trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void trimToSize() {
		if (currentSize > this.maxSize) {
			Iterator iter = entries.entrySet().iterator();
			do {
				if (!iter.hasNext())
					break;
				Map.Entry entry = (Map.Entry) iter.next();
				this.currentSize -= this.sizeOf(((Bitmap) entry.getValue()));
				iter.remove();
			} while (this.currentSize > this.maxSize);
		}
	}

	long sizeOf(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		// Estimated bytes, e.g. 400 row bytes times a height of 100 gives 40,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
