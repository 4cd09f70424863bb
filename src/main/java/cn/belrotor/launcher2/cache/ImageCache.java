package cn.belrotor.launcher2.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ListenableBitmapDrawable;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.StoragePaths;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * This class holds our bitmap caches (memory and disk).
 */
public class ImageCache {
    /**
     * Image compression settings
     */
    static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Soft references to evicted bitmaps; created only when memory caching is on and reusable
     * bitmaps are supported, otherwise null.
     */
    HashSet reusableBitmaps;

    private LruCache memoryCache;
    private DiskLruCache diskCache;
    private ImageCacheConfig config;

    private static ImageCache instance;

    private final Object diskLock = new Object();
    /**
     * True until initDiskCache finishes; threads waiting on diskLock are woken when it drops.
     */
    private boolean diskCacheInitializing = true;

    BitmapRemovalListener removalListener;

    /**
     * Creating a new ImageCache object using the specified parameters.
     *
     * @param config The cache parameters to use to initialize the cache
     */
    private ImageCache(ImageCacheConfig config) {
        init(config);
    }

    private void init(ImageCacheConfig config) {
        this.config = config;

        if (this.config.memoryCacheEnabled) {

            if (ApiCompat.supportsReusableBitmaps()) {
                // Collects soft references to bitmaps evicted from the memory cache
                reusableBitmaps = new HashSet();
            }

            // Size is in kilobytes, since entries are measured by bitmapSizeKb.
            memoryCache = new ImageMemoryCache(this, this.config.memCacheSize);
        }

        if (config.initDiskOnCreate) {
            // Set up disk cache
            initDiskCache();
        }
    }

    public void setRemovalListener(BitmapRemovalListener removalListener) {
        this.removalListener = removalListener;
    }

    public void initDiskCache() {
        // Set up disk cache
        synchronized (diskLock) {
            // Reopens only when there is no cache or it was closed; an open cache is kept.
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = config.diskCacheDir;
                if (config.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    long usableSpace = getUsableSpace(diskCacheDir);
                    // The disk cache opens only if free space exceeds its size limit; zero free
                    // space from getUsableSpace means it stays null.
                    if (usableSpace > config.diskCacheSize) {
                        try {
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1,
                                    config.diskCacheSize);
                        } catch (IOException e) {
                            // Clearing the directory makes later initDiskCache calls skip opening.
                            config.diskCacheDir = null;
                        }
                    }
                }
            }
            // Cleared and signalled even when no cache opened, so anyone waiting on diskLock is
            // released in every case.
            diskCacheInitializing = false;
            diskLock.notifyAll();
        }
    }

    /**
     * Returns the shared ImageCache, creating it with the supplied params on first use.
     *
     * @param config The cache parameters to use if the ImageCache needs instantiation.
     * @return The existing ImageCache object or a new one if none existed
     */
    public static ImageCache getInstance(ImageCacheConfig config) {

        // After the first call the config argument is ignored and the same instance is returned.
        if (instance == null) {
            instance = new ImageCache(config);
        }
        return instance;
    }

    /**
     * Returns the drawable stored in the memory cache under the key, or null.
     *
     * @param data The key used to store the bitmap
     */
    public ListenableBitmapDrawable getBitmap(String data) {
        return memoryCache != null ? (ListenableBitmapDrawable) memoryCache.get(data) : null;
    }

    /**
     * Adds a drawable to the memory cache.
     *
     * @param data The key used to store the bitmap
     */
    public void putBitmap(String data, ListenableBitmapDrawable drawable) {
        if (data != null && drawable != null && memoryCache != null) {
            // The cache hold is counted before put, because a put that replaces the same drawable
            // under this key calls entryRemoved and drops a hold; counting afterwards could
            // recycle a bitmap that is still cached.
            if (RefCountedBitmap.class.isInstance(drawable)) {
                ((RefCountedBitmap) drawable).setCacheHeld(true);
            }
            memoryCache.put(data, drawable);
        }
    }

    public void removeBitmap(String data) {
        if (memoryCache != null && data != null) {
            memoryCache.remove(data);
        }
    }

    /**
     * Clears the memory cache if there is one, otherwise deletes and reopens the disk cache.
     * Note that this may include disk access so this should not be executed on the main/UI thread.
     */
    public void resetCache() {
        if (memoryCache != null) {
            // With a memory cache present, only memory is cleared and the disk cache is left as
            // is.
            memoryCache.evictAll();
        } else {
            synchronized (diskLock) {
                diskCacheInitializing = true;
                if (diskCache != null && !diskCache.isClosed()) {
                    try {
                        // Delete errors are ignored; the cache is reopened from scratch either
                        // way.
                        diskCache.delete();
                    } catch (IOException e) {
                    }
                    diskCache = null;
                    initDiskCache();
                }
            }
        }
    }

    /**
     * Flushes the disk cache associated with this ImageCache object. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    public void flushDisk() {
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Closes the disk cache associated with this ImageCache object. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    public void closeDisk() {
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        // Only nulled after a successful close; a failed close leaves the
                        // reference set.
                        diskCache = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable for using as a
     * disk filename.
     *
     * @param key The key used to store the file
     * @return A {@link String} key used to for disk access
     */
    public static String hashKeyForDisk(String key) {
        // Decimal String.hashCode, e.g. "ab" gives "3105"; results can be negative.
        return String.valueOf(key.hashCode());
    }

    /**
     * Get the size in bytes of a bitmap in a ListenableBitmapDrawable.
     *
     * @return size in bytes
     */
    public static int sizeOf(ListenableBitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        int bytesPerRow = bitmap.getRowBytes();
        // Row bytes include any padding; e.g. a 48x48 ARGB_8888 bitmap has 192 bytes per row, 9216
        // in all.
        return bitmap.getHeight() * bytesPerRow;
    }

    /**
     * Get the available space in bytes on the file system holding the given path.
     * @return size in bytes
     */
    public static long getUsableSpace(File disk) {
        final StatFs stats;
        long result = 0;
        try {
            stats = new StatFs(disk.getPath());
            // Multiplied as longs so that large volumes do not overflow int.
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            result = blockSize * availableBlocks;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returns 0 when the path cannot be stat'ed, which keeps the disk cache closed.
        return result;
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Try external storage when it is mounted and writable,
        // otherwise fall back to the internal cache dir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.getExternalStorageDirectory().canWrite()) {
            StoragePaths paths = StoragePaths.getInstance(context);
            // Clears and reuses the same storage category that supplies the external path.
            paths.clearCategory(5);
            String externalPath = LauncherApplication.getInstance().getStoragePath(5) + File.separator + uniqueName;
            if (LauncherUtils.ensureDirectory(externalPath)) {
                return new File(externalPath);
            }
        }

        // Internal fallback, used when external storage is unavailable or its directory cannot be
        // made.
        final String cachePath = context.getCacheDir().getPath() + File.separator + uniqueName;

        if (LauncherUtils.ensureDirectory(cachePath)) {
            return new File(cachePath);
        }

        // Null when neither directory exists or can be created; initDiskCache then skips the disk
        // cache.
        return null;
    }
}
