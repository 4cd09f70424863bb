/*
 * Work step of the category task: runs runRequest, which fills the category list while it is
 * empty, and releases the request if the task was cancelled.
 */
package mobi.ralvoto.wallpaper.loader;

class CategorySyncCallback implements ResultCallback {
    final ImageLoader loader;

    CategorySyncCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        try {
            this.loader.runRequest(task, request, true);
        } finally {
            if (task.isCancelled()) {
                request.release(true);
            }
        }
    }
}
