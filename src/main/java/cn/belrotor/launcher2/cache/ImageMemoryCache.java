/*
 * LRU memory cache of ListenableBitmapDrawables for ImageCache, sized in kilobytes. When an entry
 * leaves, a RefCountedBitmap gives up its cache reference and ImageCache's removal listener is
 * told; any other drawable, on platforms with reusable bitmaps, adds its bitmap to ImageCache's
 * soft-reference pool.
 */
package cn.belrotor.launcher2.cache;

import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

import cn.belrotor.launcher2.ListenableBitmapDrawable;

class ImageMemoryCache extends LruCache {

    final ImageCache imageCache;

    ImageMemoryCache(ImageCache imageCache, int memCacheSize) {
        // memCacheSize is the budget in kilobytes, the same unit sizeOf returns per entry.
        super(memCacheSize);
        this.imageCache = imageCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // LruCache calls this for evictions, explicit removes and replacements alike, and
        // onBitmapEvicted treats them all the same way.
        onBitmapEvicted(evicted, (String) key,
                (ListenableBitmapDrawable) oldValue,
                (ListenableBitmapDrawable) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSizeKb((String) key, (ListenableBitmapDrawable) value);
    }

    /**
     * Called when an entry leaves the memory cache.
     */
    protected void onBitmapEvicted(boolean evicted,
                                   String item,
                                   ListenableBitmapDrawable oldItem,
                                   ListenableBitmapDrawable newItem) {
        if (RefCountedBitmap.class.isInstance(oldItem)) {
            ((RefCountedBitmap) oldItem).setCacheHeld(false);
            if (imageCache.removalListener != null) {
                imageCache.removalListener.onBitmapRemoved(oldItem);
            }
        } else if (ApiCompat.supportsReusableBitmaps()) {
            // reusableBitmaps is created only when supportsReusableBitmaps is true, the same check
            // guarding this branch.
            imageCache.reusableBitmaps.add(new SoftReference(oldItem.getBitmap()));
        }
    }

    protected int bitmapSizeKb(String item, ListenableBitmapDrawable value) {
        // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, 40,000 bytes in all, which
        // integer division turns into 39 KB.
        int bitmapSize = ImageCache.sizeOf(value) / 1024;
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }
}
