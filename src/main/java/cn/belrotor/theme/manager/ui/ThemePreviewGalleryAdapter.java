/*
 * Supplies one image view per icon of the current theme entry and keeps a cache slot per position
 * holding a raw bitmap and a display bitmap. loadImage shows the best bitmap at hand and creates
 * the slot on first view. loadPreview, called repeatedly by the polling thread, decodes display
 * bitmaps for slots that still lack one. Every cache access takes the static LOCK, so the UI
 * thread and the polling thread see the same theme and cache.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.IconLoader;
import cn.belrotor.theme2.ThemeEntry;
import cn.belrotor.theme2.ThemeLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public class ThemePreviewGalleryAdapter extends BaseAdapter {
	static final String TAG = ThemePreviewGalleryAdapter.class.getName();
	/**
	 * The lock is static, so every instance of this adapter shares it.
	 */
	private static final Object LOCK = new Object();
	private ReloadFlag reloadFlag;
	PackageManager packageManager;
	Context context;
	LayoutInflater inflater;
	ThemeEntry theme;
	WeakHashMap themeCaches;
	WeakHashMap currentCache;

	static final String[] shareNames = { "Web", "Email", "Blog", "QQ" };
	static final int[] iconIds = { IdRes.shareWebIcon,
			IdRes.shareEmailIcon, IdRes.shareBlogIcon,
			IdRes.shareQqIcon };
	static final int[] labelIds = { IdRes.shareWebLabel,
			IdRes.shareEmailLabel, IdRes.shareBlogLabel,
			IdRes.shareQqLabel };

	public ThemePreviewGalleryAdapter(Context context) {
		this.packageManager = context.getPackageManager();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.themeCaches = new WeakHashMap();
	}

	public void setTheme(ThemeEntry theme) {

		WeakHashMap cache = (WeakHashMap) this.themeCaches
				.get(theme);
		if (cache == null) {
			cache = new WeakHashMap();
		}

		// Clearing the old cache and swapping in the new one under the lock means a loadPreview
		// still decoding for the old theme finds its slot gone and discards the result.
		synchronized (LOCK) {
			if (this.currentCache != null) {
				this.currentCache.clear();
			}
			this.currentCache = cache;
			this.theme = theme;
		}

		if (this.reloadFlag != null) {
			this.reloadFlag.reset();
		}

		notifyDataSetChanged();
	}

	public int getCount() {
		// With no theme set the count is zero, so the gallery shows nothing before setTheme.
		if (this.theme != null) {
			return 0 + this.theme.getIconCount();
		}
		return 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.theme == null) {
			Log.w(TAG, "NO DATA!");
		} else {
			if (position >= this.theme.getIconCount()) {
				Log.w(TAG, "out of bound!");
			} else {
				ImageHolder holder = null;
				if (convertView != null) {
					holder = (ImageHolder) convertView.getTag();
				} else {
					convertView = this.inflater.inflate(LayoutRes.previewGalleryItem,
							null, false);

					holder = new ImageHolder();
					holder.image = ((ImageView) convertView);
					convertView.setTag(holder);
				}
				resizeView(parent, convertView);
				loadImage(holder, position);
			}
		}

		return convertView;
	}

	private void resizeView(ViewGroup parent, View view) {
		if (parent != null) {
			// Items keep a 480:800 ratio to the gallery height: an 800 px gallery gives items 480
			// px wide, and a 500 px gallery gives 300 px.
			int width = parent.getMeasuredHeight() * 480 / 800;
			Gallery.LayoutParams layoutParams = (Gallery.LayoutParams) view
					.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
			} else {
				view.setLayoutParams(new Gallery.LayoutParams(width, -1));
			}
		}
	}

	private void loadImage(ImageHolder holder, int position) {
		synchronized (LOCK) {
		if (this.currentCache != null) {
			ThumbnailCacheEntry cacheEntry = (ThumbnailCacheEntry) this.currentCache
					.get(position);
			Bitmap bitmap;
			// On first visit the slot is created so that loadPreview can later fill its display
			// bitmap.
			if (cacheEntry == null) {
				cacheEntry = new ThumbnailCacheEntry();
				this.currentCache.put(position, cacheEntry);
				bitmap = null;
			} else {
				// The display bitmap is preferred; once it exists, the raw one is recycled unless
				// it is the same object, which happens when loadPreview fell back to it.
				bitmap = cacheEntry.display;

				if (bitmap == null) {
					bitmap = cacheEntry.raw;
				} else if (cacheEntry.raw != null) {
					if (cacheEntry.raw != bitmap) {
						cacheEntry.raw.recycle();
					}
					cacheEntry.raw = null;
				}
			}

			// With no usable bitmap yet, the raw one is decoded now on the calling thread and kept
			// in the slot.
			if (bitmap == null) {
				cacheEntry.raw = IconLoader.decodeStream(ThemeLoader.openIconStream(
						packageManager, theme, position), true);
				bitmap = cacheEntry.raw;
			}

			if (bitmap == null) {
				holder.image.setImageDrawable(null);
			} else {
				holder.image.setImageBitmap(bitmap);
			}
		} else {
			InputStream stream = ThemeLoader.openIconStream(
					packageManager, theme, position);
			if (stream == null) {
				holder.image.setImageDrawable(null);
			} else {
				holder.image.setImageBitmap(BitmapFactory.decodeStream(stream));
			}
		}
		}
	}

	/**
	 * Returns true only when it stored a new display bitmap for the current theme, which tells the
	 * polling thread to refresh the activity.
	 */
	protected boolean loadPreview(int position) {
		InputStream stream = null;
		Bitmap cachedEntry = null;
		ThumbnailCacheEntry entry = null;
		synchronized (LOCK) {
			if ((this.theme != null) && (position < this.theme.getIconCount())) { // 是否越界
				entry = (ThumbnailCacheEntry) this.currentCache.get(position);
				// Only slots that loadImage has created and that still lack a display bitmap are
				// loaded, so positions never shown are skipped.
				if ((entry != null) && (entry.display == null)) {
					stream = ThemeLoader.openIconStream(packageManager, this.theme, position); // 载入主题图片时的图片流
				}
			}
		}
		// Decoding happens outside the lock so getView is not blocked; an out-of-memory decode
		// leaves cachedEntry null.
		if (stream != null) {
			try {
				cachedEntry = BitmapFactory.decodeStream(stream); // 解析流文件
			} catch (OutOfMemoryError e) { // OOM错误捕获
				e.printStackTrace();
			}
			try {
				stream.close(); // 关闭流
			} catch (IOException e) { // 流文件关闭错误捕获
				e.printStackTrace();
			}

			synchronized (LOCK) {
				// This checks that the slot is still the one read above, because setTheme may have
				// swapped caches in the meantime.
				if ((this.currentCache != null)
						&& (((ThumbnailCacheEntry) this.currentCache
								.get(position)) == entry)) {
					// On a failed decode the raw bitmap is reused as the display one, so this
					// position is not retried on every poll.
					if (cachedEntry == null) {
						Log.w(TAG, "error! " + position);
						entry.display = entry.raw;
					} else {
						entry.display = cachedEntry;
					}
					Log.d(TAG, "load success! " + position);
					return true;
				}
			}
			// A bitmap decoded for a slot that was replaced is recycled rather than kept.
			if (cachedEntry != null) {
				cachedEntry.recycle();
			}
		}

		return false;
	}

}
