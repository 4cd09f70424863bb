/*
 * Work step of a category page task: runRequest with changed true appends the fetched page to
 * pageList instead of clearing it; cancelled requests are released.
 */
package mobi.ralvoto.wallpaper.loader;

class PageSyncCallback implements ResultCallback {
    final ImageLoader loader;

    PageSyncCallback(ImageLoader loader) {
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
