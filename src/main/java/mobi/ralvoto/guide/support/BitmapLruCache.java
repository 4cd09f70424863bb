/*
 * Keeps decoded bitmaps in memory by string key and evicts the least recently used ones once their
 * summed pixel-byte size passes a budget. put keeps currentSize in step through sizeOf, then
 * trimToSize removes entries from the eldest end until the total fits.
 */
package mobi.ralvoto.guide.support;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    /**
     * The final argument true orders iteration by access rather than insertion, so the first entry
     * iterated is the least recently used.
     */
    private Map entries = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1000000;

    public BitmapLruCache() {
        // The budget is a quarter of the heap limit, so a 64 MB heap allows about 16 MB of
        // bitmaps.
        setMaxSize(Runtime.getRuntime().maxMemory()/ 4);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap get(String id) {
        Bitmap bmp = null;
        try {
            if (!entries.containsKey(id))
                return null;

            bmp = (Bitmap)entries.get(id);
        }
        catch (NullPointerException e) {
        }
        return bmp;
    }

    public void put(String key, Bitmap value) {
        try {
            // The old value's size is subtracted first, so replacing a key never counts both
            // bitmaps.
            if (entries.containsKey(key))
                currentSize -= sizeOf((Bitmap)entries.get(key));

            entries.put(key, value);
            currentSize += sizeOf(value);
            trimToSize();

        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator i = entries.entrySet().iterator();
            Map.Entry eldest = null;
            while (true) {
                if (i.hasNext() == false)
                    break;

                eldest = (Map.Entry) i.next();
                currentSize -= sizeOf((Bitmap)eldest.getValue());
                i.remove();

                if (currentSize <= maxSize)
                    break;
            }
        }
    }

    public void clear() {
        entries.clear();
        currentSize = 0;
    }

    long sizeOf(Bitmap bmp) {
        if (bmp == null)
            return 0;
        // Row bytes already include pixel size and padding: a 100-pixel-wide ARGB_8888 row is 400
        // bytes, and 50 rows make 20000.
        return bmp.getRowBytes() * bmp.getHeight();
    }
}
