/*
 * Carries one loaded bitmap for a category slot so it can be posted to a view's thread; run()
 * passes the category id (x), position (y) and bitmap to the activity's previewer.
 */
package mobi.ralvoto.wallpaper;

import android.graphics.Bitmap;

class BitmapPostRunnable
    implements Runnable
{

    final WallpaperOnlineActivity activity;
    final int x;
    final int y;
    final Bitmap bitmap;

    BitmapPostRunnable(WallpaperOnlineActivity activity, int categoryId, int position, Bitmap bitmap)
    {
        super();
        this.activity = activity;
        x = categoryId;
        y = position;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        activity.previewer.updateWallpaperBitmap(x, y, bitmap);
    }
}
