/*
 * Work step of the current-list task: runRequest with changed false replaces currentList with the
 * fetched items; the request is released when the task was cancelled.
 */
package mobi.ralvoto.wallpaper.loader;

class CurrentSyncCallback implements ResultCallback {
    final ImageLoader loader;

    CurrentSyncCallback(ImageLoader loader) {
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
