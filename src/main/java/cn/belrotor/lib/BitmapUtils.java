/*
 * Wraps BitmapFactory to decode images at reduced size, scale them to exact sizes and write PNG
 * files. decodeFile and decodeBitmap both go through decodeStream, which chooses a power-of-two
 * sample size with calculateInSampleSize; decodeBitmap then calls scaleBitmap to reach the exact
 * size. Failures return null or false instead of throwing, and decodeStream always closes a
 * non-null stream it is given.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes, scales and saves bitmaps. A width or height of 0 or less means the natural size.
 */
public class BitmapUtils {

    /**
     * Largest power of 2 that keeps both sides at least reqWidth x reqHeight, e.g. 400x400 for
     * 96x96 gives 4 (100x100).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // For example, 400x300 for 100x100: sample 2 fits (200x150), but 4 would give only 75
        // rows, so the result is 2. A non-positive size leaves 1, the full image.
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth
                    && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Decodes sampled down to no less than width x height, then closes the stream. Returns null for
     * a null stream or data that is no image.
     */
    public static Bitmap decodeStream(InputStream is, int width, int height) {
        if (is == null) {
            return null;
        }
        try {
            // The whole stream is read into memory because it is decoded twice, once for bounds
            // and once for pixels, and a stream cannot be read a second time.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Data that is not an image leaves both sizes unset, so the method returns null before
            // a full decode.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An image too large for memory gives null instead of crashing.
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, so callers must not use it afterwards.
            close(is);
        }
        return null;
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        if (file == null || !file.canRead()) {
            return null;
        }
        try {
            // FileInputStream throws FileNotFoundException, an IOException, if the file disappears
            // between the check and the open.
            return decodeStream(new FileInputStream(file), width, height);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes an image at exactly width x height (-1 keeps the natural size).
     */
    public static Bitmap decodeBitmap(InputStream is, int width, int height) {
        Bitmap bitmap = decodeStream(is, width, height);
        // scaleBitmap uses createScaledBitmap to match both sizes exactly, so the image's aspect
        // ratio changes when it differs from width to height.
        return width > 0 && height > 0 ? scaleBitmap(bitmap, width, height) : bitmap;
    }

    /**
     * Returns bitmap itself when it is null or already width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes a PNG, creating the parent folders; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folder still does not exist, the
            // FileOutputStream constructor throws and false is returned.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A null argument is allowed, and any error from close is dropped.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
