/*
 * Loads an item's icon bitmap off the main thread through the loader, caches the drawable, and
 * applies it on the main thread. doInBackground first blocks on loader.pauseLock while
 * loader.paused is set, then loads and caches the bitmap. onPostExecute applies the result only
 * when the item's icon is still a TaskBitmap that points back to this task.
 */
package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;

import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ListenableBitmapDrawable;

/**
 * Loads an item's bitmap in the background, caches it, and applies it if the item still waits
 * for this task.
 */
public class ItemLoadTask extends CustomAsyncTask<ItemInfo, Void, ListenableBitmapDrawable> {
    final AbstractImageLoader loader;
    final ItemInfo item;
    final BubbleTextView view;

    ItemLoadTask(AbstractImageLoader loader, ItemInfo item, BubbleTextView view) {
        this.loader = loader;
        this.item = item;
        this.view = view;
    }

    @Override
    protected ListenableBitmapDrawable doInBackground(ItemInfo... params) {
        // Waits while the loader is paused, e.g. during a fling.
        synchronized (loader.pauseLock) {
            while (loader.paused && !isCancelled()) {
                try {
                    loader.pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        // A task cancelled during the pause skips both the load and the caching.
        if (isCancelled()) {
            return null;
        }
        // params[0] is the item that is loaded and cached; the fields item and view are used only
        // after the load.
        Bitmap bitmap = loader.loadItemBitmap(params[0]);
        return loader.createAndCache(params[0], bitmap);
    }

    @Override
    protected void onPostExecute(ListenableBitmapDrawable drawable) {
        ListenableBitmapDrawable current = item.getIconDrawable();
        // A null drawable, from a cancel or an interrupt, applies nothing. When another task has
        // replaced the item's TaskBitmap, this result stays only in the cache.
        if (drawable != null && current instanceof TaskBitmap && ((TaskBitmap) current).getTask() == this) {
            loader.applyBitmap(drawable, item, view);
        }
    }
}
