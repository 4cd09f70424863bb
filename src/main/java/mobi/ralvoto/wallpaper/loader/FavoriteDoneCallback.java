/*
 * Final step of the favorite-list task: drops it from runningTasks and, unless cancelled, reports
 * the filled items list under the request's type.
 */
package mobi.ralvoto.wallpaper.loader;

class FavoriteDoneCallback implements ResultCallback {
    final ImageLoader loader;

    FavoriteDoneCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        ImageLoader.runningTasks.remove(task);
        if (!task.isCancelled()) {
            this.loader.listener.onListLoaded(request.type, request.items);
        }
    }
}
