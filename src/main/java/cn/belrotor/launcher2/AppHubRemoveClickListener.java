/*
 * Removes an app hub item when its remove control is tapped. It takes the item out of any folder,
 * cancels a running download, and drops the item from the hub view, the model and the activity
 * collector. It then deletes the item's package from the recommendation database. Nothing happens
 * when the launcher has no app hub view.
 */
package cn.belrotor.launcher2;

import android.view.View;

import cn.belrotor.launcher2.recommend.ActivityCollector;
import cn.belrotor.launcher2.recommend.RecommendDatabase;

class AppHubRemoveClickListener implements View.OnClickListener {
    final Launcher launcher;
    final AppHubItemInfo info;
    final View view;

    AppHubRemoveClickListener(Launcher launcher, AppHubItemInfo info, View view) {
        this.launcher = launcher;
        this.info = info;
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        if (launcher.appHubView != null) {
            // The folder lookup may return null when the item sits in no folder, and then that
            // step is skipped.
            FolderInfo folderInfo = launcher.model.findFolder(info);
            if (folderInfo != null) {
                folderInfo.remove(info);
                folderInfo.notifyItemsChanged();
                folderInfo.setChanged(true);
            }

            // A running download is cancelled before the item is removed, so the loader does not
            // go on updating an item that is gone.
            if (info.isDownloading()) {
                ItemIconLoader loader = info.getIconLoader();
                if (loader != null) {
                    loader.cancel();
                }
            }

            launcher.appHubView.removeItemView(info, view);
            launcher.model.removeItem(info);
            ActivityCollector collector = ActivityCollector.getInstance(launcher, launcher);
            collector.removeItem(info);
            RecommendDatabase db = RecommendDatabase.getInstance(launcher);
            // Without an intent there is no package to delete, and the hub is not redrawn.
            if (info.getIntent() != null) {
                db.deleteByPackage(info.getIntent().getPackage());
                // The redraw and refresh run only when the hub has content to show.
                if (launcher.appHubView.getContent() != null) {
                    launcher.appHubView.invalidate();
                    launcher.updateAppHub();
                }
            }
        }
    }
}
