/*
 * One pool node. It holds a bitmap sized by the static width, height and config that
 * BitmapPool.configure sets, links for BitmapPool's list, and the listener currently using it,
 * which is told on every attach and detach.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;

public final class PooledBitmap {
    public Bitmap bitmap;
    protected PooledBitmap next;
    protected PooledBitmap prev;
    public PoolListener listener;

    static int width;
    static int height;
    static Bitmap.Config config;

    /**
     * Allocates a bitmap with the size and config set through BitmapPool.configure().
     */
    protected PooledBitmap() {
        bitmap = Bitmap.createBitmap(width, height, config);
    }


    /**
     * The listener gets onDetached before the bitmap is freed. A null or already recycled bitmap
     * makes this do nothing.
     */
    protected void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (listener != null) {
                listener.onDetached(this);
                listener = null;
            }
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setListener(PoolListener listener) {
        if (listener == this.listener) return;
        if (this.listener != null) {
            this.listener.onDetached(this);
            this.listener = null;
        }
        if (listener != null) {
            listener.onAttached(this);
            this.listener = listener;
        }
    }
}
