/*
 * Handles a tap on an app hub download link. With external storage mounted it downloads through
 * the item's icon loader, creating the loader on first use with the launcher's download callback.
 * Without storage it hands the URL to any app that can view it.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.belrotor.launcher2.recommend.RecommendRecord;
import cn.belrotor.launcher2.util.LauncherUtils;

class AppHubLinkClickListener implements View.OnClickListener {
    final Launcher launcher;
    final AppHubItemInfo info;
    final RecommendRecord entry;
    final String url;

    AppHubLinkClickListener(Launcher launcher, AppHubItemInfo info, RecommendRecord entry, String downloadUrl) {
        this.launcher = launcher;
        this.info = info;
        this.entry = entry;
        this.url = downloadUrl;
    }

    @Override
    public void onClick(View v) {
        if (LauncherUtils.isExternalStorageMounted()) {
            // Marked as downloading before the loader starts, so text updates from the loader find
            // the item already in that state.
            info.setDownloading(true);
            ItemIconLoader loader = info.getIconLoader();
            if (loader == null) {
                info.initIconLoader(launcher, launcher.downloadCallback);
                loader = info.getIconLoader();
            }
            // The download name joins title and version with a dash, for example title "Maps" and
            // version "2.1" give "Maps-2.1".
            loader.setName(entry.title + "-" + entry.verName);
            loader.setUrl(url);
            info.getIconLoader().start();
        } else {
            // Fallback path: the URL opens in an external viewer, and the hub is refreshed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            launcher.startActivity(intent);
            launcher.updateAppHub();
        }
    }
}
