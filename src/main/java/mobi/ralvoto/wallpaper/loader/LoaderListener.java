/*
 * Callbacks through which the loader hands lists, categories and bitmaps, keyed by list type and
 * position, to its owner.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface LoaderListener {
    void onBitmapLoaded(int type, int position, Bitmap bitmap);

    void onBitmapUpdated(int type, int position, Bitmap bitmap);

    void onCategoriesLoaded(ArrayList categories);

    void onListLoaded(int type, ArrayList items);

    void onLoadCompleted(int type);
}
