/*
 * Estimates the screen diagonal in inches from display metrics, decides phone or tablet, and
 * buckets the pixel size into categories 0 to 3 held in a static that getSizeCategory returns.
 * Until detectDeviceSize runs, or when it gets null, the category stays at its previous value, 2
 * at start.
 */
package cn.belrotor.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceSizeDetector {

    private static int sizeCategory = 2;

    public static void detectDeviceSize(Context context) {

        if (context == null)
            return;

        boolean isPad = false;

        // The context must be an Activity, or the cast throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        // Taking the larger of densityDpi and the reported dpi gives the smaller diagonal.
        // Example: 720x1280 at 320 dpi is 2.25 by 4.0 inches, sqrt(5.0625 + 16) ≈ 4.59, so it is a
        // phone.
        float xdpi = dm.densityDpi;
        float ydpi = dm.densityDpi;
        if (dm.xdpi > xdpi) {
            xdpi = dm.xdpi;
        }
        if (dm.ydpi > ydpi) {
            ydpi = dm.ydpi;
        }
        double x = Math.pow(dm.widthPixels / xdpi, 2);
        double y = Math.pow(dm.heightPixels / ydpi, 2);
        double size = Math.sqrt(x + y);

        Logger.debug("DeviceSizeDetector",
                "=================dm.xdpi="+dm.xdpi+"==dm.ydpi="+dm.ydpi
                + "==densityDPI=="+ dm.densityDpi + "===="+dm.scaledDensity+ "===size1=="+size);

        // near the phone/tablet boundary, recompute the diagonal from the raw dpi values
        if (size >= 4.6f && size <= 5.7f) {
            x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            size = Math.sqrt(x + y);
        }

        if (size > 5.7f)
            isPad = true;

        // A tablet is 2 only if it fits within 620x1280, else 3.
        if (isPad) {
            if (dm.widthPixels <= 620 && dm.heightPixels <= 1280) {
                sizeCategory = 2;
            } else {
                sizeCategory = 3;
            }

        } else {

            // For that 720x1280 phone the width exceeds 620, so it falls through every bound to
            // category 3.
            if (dm.widthPixels <= 320 && dm.heightPixels <= 480) {
                sizeCategory = 0;
            } else if (dm.widthPixels <= 430 && dm.heightPixels <= 800) {
                sizeCategory = 1;
            } else if (dm.widthPixels <= 620 && dm.heightPixels <= 1280) {
                sizeCategory = 2;
            } else {
                sizeCategory = 3;
            }
        }

        Logger.debug("DeviceSizeDetector", "Pad:" + isPad + " size:"
                + sizeCategory);
    }

    public static int getSizeCategory() {
        return sizeCategory;
    }
}
