/*
 * Work step of a bitmap task: loads the bitmap through ImageLoader.loadBitmap and caches it on the
 * target in a soft reference, bitmapRef for full-size loads and bitmap for thumbnails. A null
 * bitmap leaves the target unchanged, and I/O failures are printed.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

import java.io.IOException;
import java.lang.ref.SoftReference;

class BitmapLoadCallback implements ResultCallback {
    final String cacheKey;
    final boolean fromDisk;
    final ImageLoader loader;
    final int listType;
    final Object target;

    BitmapLoadCallback(ImageLoader loader, boolean fromDisk, Object target, int listType, String cacheKey) {
        this.loader = loader;
        this.fromDisk = fromDisk;
        this.target = target;
        this.listType = listType;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        try {
            int sizeBytes = 0;
            // For full-size loads the task gets the loader's listener, starts at 0 progress, and
            // the expected byte count is read from the item's size text.
            if (this.fromDisk) {
                task.setListener(this.loader.listener);
                task.publish(0);
                try {
                    // Example: "350KB" gives 350 * 1024 = 358400; "500Bytes" fails to parse and
                    // falls back to 300 * 1024 = 307200.
                    sizeBytes = Integer.parseInt(((ImageItem) this.target).size.replace("KB", "")) * 1024;
                } catch (Exception e) {
                    sizeBytes = 300 * 1024;
                    e.printStackTrace();
                }
            }
            Bitmap bitmap = this.loader.loadBitmap(this.listType, this.cacheKey, sizeBytes, this.fromDisk, task);
            if (bitmap == null) {
                return;
            }
            if (this.target instanceof ImageItem) {
                if (this.fromDisk) {
                    ((ImageItem) this.target).bitmapRef = new SoftReference<>(bitmap);
                } else {
                    ((ImageItem) this.target).bitmap = new SoftReference<>(bitmap);
                }
            } else if (this.target instanceof CategoryItem) {
                ((CategoryItem) this.target).bitmap = new SoftReference<>(bitmap);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }
}
