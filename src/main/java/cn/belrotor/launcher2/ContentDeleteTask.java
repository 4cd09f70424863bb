/*
 * Runnable that deletes whatever rows the given content Uri addresses, through the stored
 * ContentResolver.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

class ContentDeleteTask implements Runnable {

    ContentDeleteTask(LauncherModel model, ContentResolver resolver, Uri uri) {
        this.model = model;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        // With no selection or arguments, every row the Uri matches is deleted, so the Uri alone
        // must pick the target rows.
        resolver.delete(uri, null, null);
    }

    final LauncherModel model;
    final ContentResolver resolver;
    final Uri uri;
}
