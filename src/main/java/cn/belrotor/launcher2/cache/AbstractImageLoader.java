package cn.belrotor.launcher2.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ListenableBitmapDrawable;

import java.util.HashMap;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap for an item. It handles things like using a memory and disk
 * cache, running the work in a background thread and setting a placeholder
 * image.
 */
public abstract class AbstractImageLoader {

    private ImageCacheConfig cacheConfig;

    ImageCache imageCache;
    private boolean pauseWork = false;
    protected boolean paused = false;
    final Object pauseLock = new Object();

    protected final HashMap memoryBitmaps = new HashMap();
    protected Resources resources;
    protected LauncherApplication app;

    AbstractImageLoader(LauncherApplication app) {
        this.app = app;
        this.resources = app.getResources();
    }

    public LauncherApplication getApp() {
        return app;
    }

    protected ImageCache getImageCache() {
        return imageCache;
    }

    public void addBitmapToMemory(String key, Bitmap bitmap) {
        memoryBitmaps.put(key, bitmap);
    }

    public void initImageCache(ImageCacheConfig cacheParams) {
        cacheConfig = cacheParams;
        // The cache is a shared singleton; cacheParams only take effect on first creation.
        imageCache = ImageCache.getInstance(cacheConfig);

        // do this in another task.
        new ExecutorTask(this).execute(Integer.valueOf(1));
    }

    protected abstract void initializeResources();

    /**
     * Returns the drawable for the item. On a cache miss a placeholder drawable is
     * returned and a task attached to it loads the real bitmap in the background.
     * @param loadItem             The ItemInfo to load.
     */
    protected ListenableBitmapDrawable loadBitmap(final ItemInfo loadItem, final BubbleTextView btv, boolean attach) {
        ListenableBitmapDrawable value = null;
        if (loadItem != null) {
            final String dataKey = getCacheKey(loadItem);
            // Check memory cache
            if (dataKey != null && imageCache != null) {
                value = imageCache.getBitmap(dataKey);
            }
            if (value != null) {
                // With no view, attach still applies the drawable to the item.
                if (btv != null || attach)
                    applyBitmap(value, loadItem, btv);
            } else if (cancelIfDifferent(loadItem)) {
                // Reached when no task is attached or the attached task loads another item; a
                // placeholder is shown until the task finishes.
                final ItemLoadTask task = new ItemLoadTask(this, loadItem, btv);
                final TaskBitmap taskBitmap = new TaskBitmap(decodeBitmap(loadItem.getClass().getName()), task);
                // Storing the placeholder on the item lets getTask find this task, and lets later
                // calls reuse it.
                loadItem.setIconDrawable(taskBitmap);
                value = taskBitmap;
                if (btv != null)
                    applyBitmap(taskBitmap, loadItem, btv);
                // Executed after attaching, so getTask already sees the task when it starts.
                task.execute(new ItemInfo[]{loadItem});
            } else {
                /* A task for this item is already running, reuse its drawable */
                value = loadItem.getIconDrawable();
                if (btv != null || attach)
                    applyBitmap(value, loadItem, btv);
            }

        }
        // Null only when loadItem is null.
        return value;
    }

    public void removeFromCache(ItemInfo loadItem) {
        imageCache.removeBitmap(getCacheKey(loadItem));
    }

    protected boolean hasTask(ItemInfo loadItem) {
        return getTask(loadItem) != null;
    }

    /**
     * Cancels any pending work attached to the provided item.
     */
    public static void cancelWork(ItemInfo loadItem) {
        final ItemLoadTask task = getTask(loadItem);
        if (task != null) {
            task.cancel(true);
        }
    }

    public static boolean cancelIfDifferent(ItemInfo loadItem) {
        boolean okayToRun = true;
        final ItemLoadTask task = getTask(loadItem);
        if (task != null) {
            final ItemInfo loadItem2 = task.item;
            // Identity comparison: an equal but distinct ItemInfo still cancels the running task.
            if (loadItem2 == null || loadItem2 != loadItem) {
                task.cancel(true);
            } else {
                // The same item is already loading; the caller should reuse its placeholder.
                okayToRun = false;
            }
        }
        return okayToRun;
    }

    @SuppressWarnings("rawtypes")
	private static ItemLoadTask getTask(ItemInfo item) {
        if (item != null) {
            final ListenableBitmapDrawable drawable = item.getIconDrawable();
            if (drawable instanceof TaskBitmap) {
                final TaskBitmap cachedBitmap = (TaskBitmap) drawable;
                // May be null once the weakly referenced task has been collected.
                return cachedBitmap.getTask();
            }
        }
        return null;
    }

    public ListenableBitmapDrawable wrapBitmap(Bitmap data) {
        if (data != null) {
            // Where bitmaps are reused, plain drawables feed the reuse pool on eviction; otherwise
            // ref counting decides when to recycle.
            return ApiCompat.supportsReusableBitmaps() ? new ListenableBitmapDrawable(data) : new RefCountedBitmap(data);
        }
        return null;
    }

    protected ListenableBitmapDrawable createAndCache(ItemInfo item, Bitmap data) {
        ListenableBitmapDrawable drawable = null;
        if (data != null) {
            drawable = wrapBitmap(data);
            if (imageCache != null) {
                final String cacheKey = getCacheKey(item);
                if (cacheKey != null) {
                    // The cache now holds a reference; the returned drawable is shared with it.
                    imageCache.putBitmap(cacheKey, drawable);
                    //do not touch this drawable, it still in cache.
                }
            }
        }
        return drawable;
    }

    public ListenableBitmapDrawable getOrLoadBitmap(ItemInfo info) {
        ListenableBitmapDrawable wrapper = null;
        final String dataKey = getCacheKey(info);
        if (dataKey != null && imageCache != null) {
            wrapper = imageCache.getBitmap(dataKey);
        }
        if (wrapper == null) {
            // Loads synchronously on the calling thread, unlike loadBitmap.
            final Bitmap b = loadItemBitmap(info);
            if (b != null) {
                wrapper = createAndCache(info, b);
            } else {
                // A load failure returns an uncached placeholder, so this method never returns
                // null.
                wrapper = new ListenableBitmapDrawable(decodeBitmap(info.getClass().getName()));
            }
        }
        return wrapper;
    }

    /**
     * Called when the drawable should be set on the item's view.
     */
    protected abstract void applyBitmap(ListenableBitmapDrawable drawable, ItemInfo info, BubbleTextView btv);

    protected abstract Bitmap decodeBitmap(String name);

    /**
     * Subclasses load the bitmap for the given item here.
     *
     * @return The processed bitmap
     */
    protected abstract Bitmap loadItemBitmap(ItemInfo info);

    protected abstract String getCacheKey(ItemInfo item);


    public void setPauseWork(boolean pauseWork) {
        this.pauseWork = pauseWork;
        // Unpausing wakes waiters on pauseLock if it was paused.
        setPaused(pauseWork);
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            synchronized (pauseLock) {
                this.paused = paused;
                if (!this.paused) {
                    // Only unpausing notifies; pausing just sets the flag for workers to see.
                    pauseLock.notifyAll();
                }
            }
        }
    }

    public static void setBitmapUsed(ListenableBitmapDrawable value, boolean used) {
        // Only ref-counted drawables track display; other drawables and null are ignored.
        if (value != null && value instanceof RefCountedBitmap) {
            ((RefCountedBitmap)value).setDisplayed(used);
        }
    }

    public static boolean isTaskBitmap(ListenableBitmapDrawable value) {
        return value instanceof TaskBitmap;
    }

    protected void openDiskCache() {
        if (imageCache != null) {
            imageCache.initDiskCache();
        }
    }

    protected void clearCache() {
        if (imageCache != null) {
            imageCache.resetCache();
        }
    }

    protected void flushCache() {
        if (imageCache != null) {
            imageCache.flushDisk();
        }
    }

    protected void closeCache() {
        if (imageCache != null) {
            imageCache.closeDisk();
            // openDiskCache, clearCache and flushCache become no-ops afterwards.
            imageCache = null;
        }
    }

    public void exitTasks() {
        new ExecutorTask(this).execute(Integer.valueOf(0));
    }

}
