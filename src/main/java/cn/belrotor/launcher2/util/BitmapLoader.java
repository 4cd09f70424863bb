/*
 * Decodes a raw resource into a Bitmap. When the caller passes no options, it fills in purgeable,
 * input-shareable ones. If the first decode runs out of memory, it tries once more with
 * inSampleSize raised by one.
 */
package cn.belrotor.launcher2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapLoader {

    public static Bitmap decodeResource(Resources resources, int resId, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
        }
        
        InputStream stream = resources.openRawResource(resId);
        Bitmap bitmap = null;
        try {
          bitmap = BitmapFactory.decodeStream(stream, null, opts);
        } catch (OutOfMemoryError ex) {
          opts.inSampleSize++;
          bitmap = BitmapFactory.decodeStream(stream, null, opts);
        }
        return bitmap;
    }

    /**
     * Same as the three-argument form with null options, so those defaults apply.
     */
    public static Bitmap decodeResource(Resources resources, int resId) {
        return decodeResource(resources, resId, null);
    }
}
