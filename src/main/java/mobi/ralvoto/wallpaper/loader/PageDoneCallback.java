/*
 * Final step of each category page task: drops it from runningTasks and, unless cancelled, reports
 * the shared pageList under the category id.
 */
package mobi.ralvoto.wallpaper.loader;

class PageDoneCallback implements ResultCallback {
    final ImageLoader loader;

    PageDoneCallback(ImageLoader loader) {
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
