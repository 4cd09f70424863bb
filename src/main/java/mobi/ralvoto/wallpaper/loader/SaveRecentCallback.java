/*
 * Work step of a rating job: sends the item's entry id and pageNumber to ApiClient.rateWallpaper,
 * then, when addRecent is set and the item is not already listed, saves a preview and records the
 * item in the loader's recent list.
 */
package mobi.ralvoto.wallpaper.loader;

import java.io.IOException;

import org.json.JSONException;

import mobi.ralvoto.wallpaper.remote.ApiClient;

class SaveRecentCallback implements ResultCallback {
    final boolean addRecent;
    final ImageItem item;
    final ImageLoader loader;
    final int pageNumber;

    SaveRecentCallback(ImageLoader loader, ImageItem item, int page, boolean filePin) {
        this.loader = loader;
        this.item = item;
        this.pageNumber = page;
        this.addRecent = filePin;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        try {
            // A failure here skips the recent-list update, since both share one try block.
            ApiClient.rateWallpaper(this.item.entryId, this.pageNumber);
            if (this.addRecent && !this.loader.containsItem(this.loader.recentList, this.item)) {
                PreviewStore.save(this.loader.context, this.item);
                // The list holds at most 12 items; when full, the oldest at index 0 is dropped and
                // the new one appended at index 11.
                if (this.loader.recentList.size() < 12) {
                    this.loader.recentList.add(this.item);
                } else {
                    this.loader.recentList.remove(0);
                    this.loader.recentList.add(11, this.item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
