/*
 * Drawable that recycles its bitmap once neither the memory cache nor any displaying view holds
 * it. Two counters change under the object lock, and each change rechecks whether both have
 * reached zero or below.
 */
package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;

import cn.belrotor.launcher2.ListenableBitmapDrawable;

public class RefCountedBitmap extends ListenableBitmapDrawable {
    private int cacheRefs = 0;
    private int displayRefs = 0;

    public RefCountedBitmap(Bitmap b) {
        super(b);
    }

    public void setDisplayed(boolean used) {
        synchronized (this) {
            if (used) {
                displayRefs++;
            } else {
                displayRefs--;
            }
        }
        // The recheck runs after the block and takes the lock again, so it sees the updated count.
        recycleIfUnused();
    }

    public void setCacheHeld(boolean held) {
        synchronized (this) {
            if (held) {
                cacheRefs++;
            } else {
                cacheRefs--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Example: cached (cache 1), shown (display 1), evicted (cache 0) keeps the bitmap;
        // releasing the view (display 0) recycles it.
        if (cacheRefs <= 0 && displayRefs <= 0 && hasLiveBitmap()) {
            getBitmap().recycle();
            // With the bitmap cleared, later checks find no live bitmap, so recycle runs at most
            // once.
            setBitmap(null);
        }
    }

    private synchronized boolean hasLiveBitmap() {
        final Bitmap b = getBitmap();
        return b != null && !b.isRecycled();
    }
}
