/*
 * Holds one platform check: whether the device runs Honeycomb or newer.
 */
package cn.belrotor.launcher2.cache;

import android.os.Build;

/**
 * Platform checks for the image cache.
 */
public class ApiCompat {
    /**
     * BitmapFactory.Options.inBitmap exists from Honeycomb (API 11) on.
     */
    public static boolean supportsReusableBitmaps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
