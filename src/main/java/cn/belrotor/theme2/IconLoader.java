/*
 * Gathers background entries from installed theme packages and decodes bitmaps from resources or
 * streams with downsampling. collectIcons walks the theme packages reported by IconThemeManager
 * and builds a theme loader for each. For every resource name that resolves, it adds a
 * WallpaperInfo to the caller's list and notifies the listener once per theme. It stops early once
 * cancel() clears the shared running flag. loadDrawable and openIconStream later turn a
 * WallpaperInfo back into pixels through a weakly cached Resources object per package. Decoding
 * reads the image bounds, picks a sample size from a target side and a pixel budget, then decodes
 * again from the buffered start.
 */
package cn.belrotor.theme2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class IconLoader {
    final static String TAG = IconLoader.class.getName();

    /**
     * Keyed by package name; entries can vanish once the key string is no longer strongly held,
     * and getResources then asks PackageManager again.
     */
    private static WeakHashMap resourceCache =
            new WeakHashMap();

    /**
     * collectIcons checks the flag after every resource name and after every package, so a running
     * collection stops at its next check.
     */
    public static void cancel() {
        running = false;
    }

    private static boolean running = false;

    public static void collectIcons(Context context, PackageManager pm, List list, LoadListener listener, boolean smallIconNeed) {
        // Set at the start so a cancel() from an earlier run does not stop a new one.
        running = true;
        IconThemeManager config = IconThemeManager.getInstance(context);
        for (int type = 0; type < 1; type++) {
            List themes = IconThemeManager.queryThemes(context,
                    pm,
                    IconThemeManager.themePackages[type]);
            Iterator iter = themes.iterator();

            while (iter.hasNext()) {
                String packageName = (String) iter.next();
                // createTheme may return null; a non-null loader is released further down whether
                // or not it was ready.
                ThemeIconLoader loader = config.createTheme(packageName, type);
                if (loader != null && loader.isReady()) {
                    List resourceNames = loader.resourceNames;
                    Resources resources = loader.resources;
                    if (resourceNames != null && resources != null) {
                        Iterator rit = resourceNames.iterator();
                        while (rit.hasNext()) {
                            String resourceName = (String) rit.next();
                            int bgResId = loader.getResourceId(resourceName);

                            if (bgResId != 0) {
                                // The "<name>_small" variant is optional unless smallIconNeed is
                                // set, in which case entries without it are skipped; otherwise
                                // smallBgResId may be 0.
                                int smallBgResId = loader.getResourceId(resourceName + "_small");
                                if (!smallIconNeed || smallBgResId != 0)
                                    list.add(new WallpaperInfo(loader.packageName, bgResId, smallBgResId));
                            }

                            if (!running) break;
                        }
                        // Called once per theme whose names and resources were present, even when
                        // the inner loop broke off on cancel.
                        if (listener != null)
                            listener.onLoaded();
                    }
                }
                if (loader != null) loader.release();

                if (!running) break;
            }

            if (!running) return;
        }
    }


    private static Resources getResources(PackageManager pm, String packageName) {
        Resources resources = (Resources) resourceCache.get(packageName);
        if (resources == null) {
            try {
                // On NameNotFoundException nothing is cached and null is returned, so a later call
                // tries the lookup again.
                resources = pm.getResourcesForApplication(packageName);
                resourceCache.put(packageName, resources);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * Rounds up to a power of 2 for n up to 8, otherwise to a multiple of 8.
     */
    private static int ceilPow2(int n) {
        int v;
        // Examples: n=3 gives 4, n=5 gives 8, n<=1 gives 1; above 8, n=9 gives 16 and n=20 gives
        // 24.
        if (n <= 8) {
            for (v = 1; v < n; v <<= 1) ;
        } else {
            v = (n + 7) / 8 * 8;
        }
        return v;
    }

    private static int computeSampleSize(BitmapFactory.Options options,
                                         int target, int maxPixels) {
        // The raw sample is rounded up by ceilPow2, which can only enlarge the step and so shrink
        // the decoded image.
        int n = computeRawSample(options, target, maxPixels);
        return ceilPow2(n);
    }

    private static int computeRawSample(BitmapFactory.Options options,
                                        int target, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest step that keeps width*height/step² within maxPixels;
        // upperBound is the largest step that keeps both sides at least target. Example: 1024x768
        // with target 96 and maxPixels 16384 gives lowerBound ceil(sqrt(48)) = 7 and upperBound
        // min(10, 8) = 8, so 8 is returned. A -1 argument turns that bound off.
        int lowerBound = (maxPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        int upperBound = (target == -1) ? 128 :
                (int) Math.min(Math.floor(w / target), Math.floor(h / target));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxPixels == -1) && (target == -1)) {
            return 1;
        } else if (target == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Reads the bounds first, then decodes again from the stream's start, which a buffer keeps.
     * Returns null on null input, on unreadable bounds, or if any exception is thrown. The stream
     * is closed on success.
     */
    public static Bitmap decodeSampled(InputStream is, int target, int maxPixels) {
        Bitmap bm = null;
        if (is != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                is = new BufferedInputStream(is);
                // The bounds pass consumes the stream, so the mark lets reset() return to the
                // first byte for each real decode.
                is.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(is, null, options);
                // outWidth or outHeight stays -1 when the data could not be recognised as an
                // image.
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = computeSampleSize(options, target, maxPixels);
                options.inJustDecodeBounds = false;
                // The full decode uses 32-bit ARGB without dithering, using the step chosen from
                // the bounds.
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    is.reset();
                    bm = BitmapFactory.decodeStream(is, null, options);
                } catch (OutOfMemoryError ex) {
                    // keep halving the size until the decode fits in memory
                    while (true) {
                        options.inSampleSize = options.inSampleSize * 2;
                        try {
                            is.reset();
                            bm = BitmapFactory.decodeStream(is, null, options);
                            break;
                        } catch (OutOfMemoryError ex2) {

                        }
                    }
                }

                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bm;
    }

    private static Bitmap decodeResourceSized(Resources res, int resid, int target, int maxPixels) {
        Bitmap bmp = null;
        try {
            InputStream is = res.openRawResource(resid);
            if (is != null) {
                bmp = decodeSampled(is, target, maxPixels);
                is.close();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }


    public static Bitmap decodeResource(Resources res, int resID, boolean large) {
        // Large: target side 320 and at most 196608 pixels; small: target 96 and at most 16384
        // pixels. Example: a 640x640 large resource gets lowerBound ceil(sqrt(409600/196608)) = 2
        // and upperBound 2, so it decodes at 320x320.
        return large ?
                decodeResourceSized(res, resID, 320, 65536 * 3) :
                decodeResourceSized(res, resID, 96, 16384);
    }


    public static Bitmap decodeStream(InputStream is, boolean large) {
        return large ?
                decodeSampled(is, 320, 65536 * 3) :
                decodeSampled(is, 96, 16384);
    }


    public static Drawable loadDrawable(PackageManager pm, WallpaperInfo info) {
        Resources resources = getResources(pm, info.packageName);
        if (resources != null) {
            try {
                // A prepared small variant is returned as the resource's own drawable; without
                // one, the full resource is decoded downsampled for the large size. Missing
                // resources or running out of memory give null.
                if (info.smallResourceId != 0) {
                    return resources.getDrawable(info.smallResourceId);
                } else {
                    Bitmap bmp = decodeResource(resources, info.resourceId, true);
                    if (bmp != null)
                        return new BitmapDrawable(resources, bmp);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    public static InputStream openIconStream(PackageManager pm, WallpaperInfo info) {
        Resources resources = getResources(pm, info.packageName);
        if (resources != null) {
            try {
                // Opens the full-size resource raw; the caller owns and must close the returned
                // stream.
                return resources.openRawResource(info.resourceId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
