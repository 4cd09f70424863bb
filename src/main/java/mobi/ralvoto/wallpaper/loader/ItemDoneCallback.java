/*
 * Final step of a rating job from enqueueItemLoad; it only removes the task from pendingTasks.
 */
package mobi.ralvoto.wallpaper.loader;

class ItemDoneCallback implements ResultCallback {
    final ImageLoader loader;

    ItemDoneCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        ImageLoader.pendingTasks.remove(task);
    }
}
