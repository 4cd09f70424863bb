/*
 * Drawable built around a replaceable Bitmap: it draws the bitmap at the origin, takes its size
 * from it, and keeps a list of change listeners that the owner notifies explicitly. A null or
 * recycled bitmap draws nothing, and a null bitmap reports size 0. Alpha and color filters set on
 * the drawable are ignored; callers that need them pass a Paint to drawBitmap.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ListenableBitmapDrawable extends Drawable {
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;

    /**
     * Guarded by its own monitor on add and remove.
     */
    private ArrayList<BitmapDrawableListener> listeners = new ArrayList<BitmapDrawableListener>();

    public ListenableBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
    }

    public void addListener(BitmapDrawableListener list) {
        if (list != null) {
            synchronized (listeners) {
                listeners.add(list);
            }
        }
    }

    public void removeListener(BitmapDrawableListener list) {
        if (list != null) {
            synchronized (listeners) {
                listeners.remove(list);
            }
        }
    }

    /**
     * Listeners are called on a copy of the list, so one can remove itself during its callback.
     * Passing recycled as true skips notification altogether.
     */
    public void notifyListeners(boolean recycled) {
        if (listeners.size() > 0 && !recycled) {
            ArrayList<BitmapDrawableListener> list = (ArrayList<BitmapDrawableListener>) listeners
                    .clone();
            for (BitmapDrawableListener listener : list) {
                if (listener != null) {
                    listener.onDrawableChanged(this);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        }

    }

    public void drawBitmap(Canvas canvas, Paint paint) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Do nothing.
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }

    /**
     * Only refreshes the cached size. Listeners hear nothing until notifyListeners is called.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
