/*
 * Holds the metadata of one theme entry, its icon, and a map of preview bitmaps keyed by Uri,
 * along with the background tasks that fill them. copyFrom and shareCache merge another record
 * into an existing one, after which both records point at the same bitmap map. release must be
 * called when an entry is dropped: it cancels both tasks, recycles the icon and recycles every
 * bitmap in the map.
 */
package cn.belrotor.theme.manager.online;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.belrotor.theme.manager.service.ThemeServiceInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Store the app info.
 */
public class AppInfo {

    /**
     * the icon bitmap of the app
     */
    SoftReference iconRef = null;
    /**
     * release cancels this task with interruption and then sets it to null, so a discarded entry
     * stops its icon load.
     */
    ImageLoadTask iconTask = null;
    /**
     * the package name of the app loaded.
     */
    String packageName = "com.example";

    /**
     * the label of the app loaded
     */
    String label = "app";

    /**
     * the author of the app .
     */
    String author = "unknow";

    /**
     * the version of the app loaded.
     */
    String version = "1.0";

    /**
     * the description of the app loaded.
     */
    String description = "no description";

    /**
     * the subtitle of the app loaded.
     */
    String subtitle = null;

    /**
     * the detail url of the app
     */
    String detailUrl = null;

    /**
     * the uri of the preview bitmap,
     */
    Uri previewUri = null;

    /**
     * the thumb url of the app
     */
    String thumbUrl = null;

    ThemeServiceInfo serviceInfo =  null;

    /**
     * the detail loading task.
     */
    AppLoadDetailTask detailTask = null;

    /**
     * the maker value.
     */
    int maker = 1;

    /**
     * the status of the app.
     */
    int status = 0;

    /**
     * the file size of the apk file of the app
     */
    long  fileSize = 0;

    /**
     * the time when do the install action.
     */
    long  installTime = 0;

    /**
     * the rating score of the application
     */
    float ratingScore = 0;

    /**
     * the rating count of the application
     */
    float ratingWeight = 0;

    /**
     * the current state of the application
     */
    int state = 2;

    /**
     * the value of the extra information.
     */
    int flags = 0;

    /**
     * After setPreviewMode this holds only 0 or 1. The row's action listener reads it when a theme
     * is applied.
     */
    int previewMode = 0;
    /**
     * the values the store's detail page and the local scan give: creation time, download count,
     * apk size, icon, version code and the store's id.
     */
    long createdTime = 0;
    int downloads = 0;
    long size = 0;
    Uri iconUri = null;
    int versionCode = 0;
    String id = null;

    /**
     * Maps a preview Uri to a SoftReference of its bitmap, and a null value marks a key reserved
     * by addCacheKey. After shareCache, several AppInfo objects hold this same map, so clearing it
     * through one entry empties it for all of them.
     */
    HashMap bitmapCache = new HashMap();

    public String getPackageName() {
        return this.packageName;
    }

    public int getMaker() {
	    return this.maker;
    }

    /**
     * Any value outside 0..1 falls back to 0. For example, setPreviewMode(2) stores 0 and
     * setPreviewMode(1) stores 1.
     */
    public void setPreviewMode(int mode) {
        this.previewMode = mode;
        if (this.previewMode > 1 || this.previewMode < 0) {
            this.previewMode = 0;
        }
    }

    /**
     * Does nothing when the source has no map or already shares this one. Otherwise this entry's
     * own bitmaps are recycled first, because the reference to them is lost when the map is
     * replaced.
     */
    public void shareCache(AppInfo source) {
        if (source != null && source.bitmapCache != null && source.bitmapCache != this.bitmapCache) {
            clearBitmaps();
            this.bitmapCache = source.bitmapCache;
        }
    }
    /**
     * maker and version are copied only when removeItem is true. Fields such as thumbUrl, id, the
     * icon and the tasks keep this object's values. The bitmap map is then shared with the source.
     */
    public void copyFrom(AppInfo source, boolean removeItem) {
        if (source != null) {

            if (removeItem) {
                this.maker = source.maker;
                this.version = source.version;
            }
            this.detailUrl = source.detailUrl;
            this.author = source.author;
            this.fileSize = source.fileSize;
            this.description = source.description;
            this.status = source.status;
            this.installTime = source.installTime;
            this.previewUri = source.previewUri;
            this.label = source.label;
            this.packageName = source.packageName;
            this.ratingScore = source.ratingScore;
            this.ratingWeight = source.ratingWeight;
            this.subtitle = source.subtitle;

            shareCache(source);
        }
    }

    /**
     * Stores a null value, so clearBitmaps skips the entry and readers must expect a key that has
     * no bitmap yet.
     */
    public void addCacheKey(Uri key) {
        if (key != null && bitmapCache != null) {
            bitmapCache.put(key, null);
        }
    }

    /**
     * Recycles every live bitmap and then empties the map. Because the map may be shared, this
     * also invalidates the bitmaps that other entries see.
     */
    public void clearBitmaps() {
        if (bitmapCache != null) {
            Set<Map.Entry<Uri, SoftReference>> entries = bitmapCache.entrySet();
            for (Map.Entry<Uri, SoftReference> entry : entries) {
                if (entry != null) {
                    SoftReference<Bitmap> ref = entry.getValue();
                    if (ref != null) {
                        Bitmap bitmap = ref.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Both tasks are cancelled and cleared first, then the icon and cached bitmaps are recycled. A
     * second call does nothing harmful, because every step checks for null or already recycled.
     */
    public void release() {
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
        }
        if (detailTask != null) {
            detailTask.cancel(true);
            detailTask = null;
        }
        if (iconRef != null) {
            Bitmap bm = (Bitmap)iconRef.get();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            iconRef = null;
        }

        clearBitmaps();
    }
}
