/*
 * Reports a finished bitmap task to the loader's listener, reading the bitmap that
 * BitmapLoadCallback stored in the target's soft reference. Full-size loads (reload) read
 * bitmapRef, publish 100 when a bitmap exists, queue a rating job and call onBitmapUpdated.
 * Thumbnail loads call onBitmapLoaded instead. A cancelled task is removed from runningTasks
 * without notifying anyone.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

class BitmapDoneCallback implements ResultCallback {
    final int index;
    /**
     * Same flag as the filePin the task was queued with; true means a full-size originalFile load.
     */
    final boolean reload;
    final int listType;
    final Object target;
    final ImageLoader loader;

    BitmapDoneCallback(ImageLoader loader, Object target, boolean filePin, int listType, int position) {
        this.loader = loader;
        this.target = target;
        this.reload = filePin;
        this.listType = listType;
        this.index = position;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        Bitmap result;
        // Removed before the cancel check, so a cancelled task also leaves the running list.
        ImageLoader.runningTasks.remove(task);
        if (!task.isCancelled()) {
            if (this.target instanceof ImageItem) {
                if (this.reload) {
                    if (((ImageItem) this.target).bitmapRef != null) {
                        // The soft reference can already be cleared, so result may be null even
                        // after a successful load.
                        result = (Bitmap) ((ImageItem) this.target).bitmapRef.get();
                    } else {
                        result = null;
                    }
                } else if (((ImageItem) this.target).bitmap != null) {
                    result = (Bitmap) ((ImageItem) this.target).bitmap.get();
                } else {
                    result = null;
                }
            } else if (this.target instanceof CategoryItem) {
                result = null;
                if (((CategoryItem) this.target).bitmap != null) {
                    result = (Bitmap) ((CategoryItem) this.target).bitmap.get();
                }
            } else {
                result = null;
            }
            if (this.reload) {
                if (result != null) {
                    task.publish(100);
                }
                // Passing false rates the item only when the last navigation was CURRENT, and adds
                // no recent-list entry.
                this.loader.enqueueItemLoad((ImageItem) this.target, false);
                this.loader.listener.onBitmapUpdated(this.listType, this.index, result);
                return;
            }
            this.loader.listener.onBitmapLoaded(this.listType, this.index, result);
            // A thumbnail for one of the current, favorite or recent lists also sends null for the
            // same index to the other two lists.
            if (this.listType == -100) {
                this.loader.listener.onBitmapLoaded(-200, this.index, null);
                this.loader.listener.onBitmapLoaded(-400, this.index, null);
            } else if (this.listType == -200) {
                this.loader.listener.onBitmapLoaded(-100, this.index, null);
                this.loader.listener.onBitmapLoaded(-400, this.index, null);
            } else if (this.listType == -400) {
                this.loader.listener.onBitmapLoaded(-100, this.index, null);
                this.loader.listener.onBitmapLoaded(-200, this.index, null);
            }
        }
    }
}
