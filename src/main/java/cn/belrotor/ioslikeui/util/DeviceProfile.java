/*
 * A static flag that stays false until init runs, so init must be called with a context before
 * isTablet is read.
 */
package cn.belrotor.ioslikeui.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen class of the device: a large or bigger screen counts as a tablet.
 */
public class DeviceProfile {
    public static boolean isTablet = false;

    public static void init(Context context) {
        // The mask keeps only the size bits of screenLayout; their values rise from small to
        // xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
