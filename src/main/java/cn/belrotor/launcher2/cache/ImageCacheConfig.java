package cn.belrotor.launcher2.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class ImageCacheConfig {

    /**
     * Kilobytes: 5120 KB, i.e. 5 MB.
     */
    public int memCacheSize = 5 * 1024;

    /**
     * Bytes: 10 MB, passed directly to DiskLruCache.open.
     */
    public int diskCacheSize = 10 * 1024 * 1024;

    public File diskCacheDir;

    public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
    public int compressQuality = 70;

    /**
     * Sets memory cache enabled state
     */
    public boolean memoryCacheEnabled = true;

    /**
     * Sets disk cache enabled state
     */
    public boolean diskCacheEnabled = false;

    /**
     * Sets whether the disk cache should be initialized when the cache is created.
     */
    public boolean initDiskOnCreate = false;

    public ImageCacheConfig(Context context, String uniqueName) {
        // May be null when no cache directory could be made.
        diskCacheDir = ImageCache.getDiskCacheDir(context, uniqueName);
    }

    /**
     * Sets the memory cache size based on a percentage of the max available VM memory.
     * Eg. setting percent to 0.2 would set the memory cache to 20% of the app's
     * available memory.
     *
     * @param percent percent of memory to use
     */
    public void setMemCachePercent(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setCachePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        // E.g. 0.2 with a 64 MB heap: 0.2 * 67108864 / 1024 = 13107 KB.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
