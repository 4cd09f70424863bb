/*
 * Work step of the favorite-list task: runRequest with changed false replaces favoriteList with
 * the fetched items; the request is released when the task was cancelled.
 */
package mobi.ralvoto.wallpaper.loader;

class FavoriteSyncCallback implements ResultCallback {
    final ImageLoader loader;

    FavoriteSyncCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        try {
            this.loader.runRequest(task, request, false);
        } finally {
            if (task.isCancelled()) {
                request.release(true);
            }
        }
    }
}
