/*
 * Callbacks for writing an item into ContentValues, updating those values with a sequence number,
 * setting a title, and handling icons and bitmaps fetched by id or read from a cursor column.
 */
package cn.belrotor.launcher2.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ListenableBitmapDrawable;

public interface ItemChangeListener {
    void writeValues(ItemInfo e, ContentValues values);
    void updateValues(ItemInfo e, ContentValues values, long sequenceNo);
    void setTitle(ItemInfo e, String title);

    /**
     * Interface methods are implicitly public and abstract, so these four behave like the ones
     * above.
     */
    abstract void handleBitmap(ListenableBitmapDrawable b);
    abstract void loadIcon(Context c, ItemInfo o);
    abstract Bitmap getBitmap(long id);
    abstract Bitmap readBitmap(Cursor c, int iconCol);
}
