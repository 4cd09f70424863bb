/*
 * Work step of the setup task queued by the ImageLoader constructor; it clears the disk cache
 * through DiskCache with the given context.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;

class CacheClearCallback implements ResultCallback {
    final Context context;
    final ImageLoader loader;

    CacheClearCallback(ImageLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        DiskCache.clear(this.context);
    }
}
