/*
 * Decodes one full wallpaper in the background and shows it in the chooser's preview.
 * doInBackground decodes the wallpaperIds entry at the given index as ARGB_8888. onPostExecute
 * then either recycles the result, if the task or its decode was cancelled, or swaps it into the
 * preview and recycles the previous bitmap.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.BitmapLoader;

class WallpaperLoadTask extends AsyncTask<Integer, Void, Bitmap> {

    final WallpaperChooser chooser;

    /**
     * Shared between the worker thread's decode and cancelTask, which calls requestCancelDecode on
     * it.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    WallpaperLoadTask(final WallpaperChooser chooser) {
        this.chooser = chooser;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap loadBitmap(Integer... params) {
        if (isCancelled()) {
            return null;
        }
        Bitmap bitmap = null;
        // An OutOfMemoryError is swallowed and leaves null, which showBitmap treats as nothing to
        // show.
        try {
            bitmap = BitmapLoader
                    .decodeResource(chooser.getResources(),
                            chooser.wallpaperIds.get(params[0]), options);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap result) {
        if (result == null) {
            return;
        }
        if (isCancelled() || options.mCancel) {
            // A cancelled task's result is not shown, so free it
            result.recycle();
        } else {
            // Free the previously shown bitmap before replacing it
            if (chooser.currentBitmap != null) {
                chooser.currentBitmap.recycle();
            }
            ImageView view = chooser.preview;
            view.setImageBitmap(result);
            chooser.currentBitmap = result;
            Drawable drawable = view.getDrawable();
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            view.postInvalidate();
            // Only a shown result clears chooser.loadTask; the cancelled branch leaves it set.
            chooser.loadTask = null;
        }
    }

    void cancelTask() {
        // Both steps matter: requestCancelDecode asks a running decode to stop and sets
        // options.mCancel, and cancel(true) makes isCancelled() true; showBitmap checks each
        // before showing.
        options.requestCancelDecode();
        super.cancel(true);
    }
}
