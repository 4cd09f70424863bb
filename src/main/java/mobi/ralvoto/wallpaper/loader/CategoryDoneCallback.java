/*
 * Final step of the category task: drops it from runningTasks and, unless cancelled, passes the
 * filled category list to onCategoriesLoaded.
 */
package mobi.ralvoto.wallpaper.loader;

class CategoryDoneCallback implements ResultCallback {
    final ImageLoader loader;

    CategoryDoneCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        ImageLoader.runningTasks.remove(task);
        if (!task.isCancelled()) {
            this.loader.listener.onCategoriesLoaded(request.categories);
        }
    }
}
