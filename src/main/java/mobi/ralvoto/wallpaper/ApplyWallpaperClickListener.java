/*
 * Gives a dialog button the action of applying a checked wallpaper configuration: a click hands
 * the owner previewer's context and the result's config to DownloadManager.applyConfig.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.wallpaper.remote.DownloadManager;

class ApplyWallpaperClickListener implements View.OnClickListener {
    final NetworkErrorCallback owner;
    final CheckResult item;
    
    ApplyWallpaperClickListener(NetworkErrorCallback owner, CheckResult item) {
        this.owner = owner;
        this.item = item;
    }
    
    public void onClick(View view) {
        // The context is reached through the owning callback's previewer, so the listener needs no
        // context of its own.
        DownloadManager.applyConfig(owner.preview.context, item.config);
    }

}
