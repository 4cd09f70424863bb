/*
 * Final step of the setup task from the ImageLoader constructor; it removes that task from
 * pendingTasks.
 */
package mobi.ralvoto.wallpaper.loader;

class SetupDoneCallback implements ResultCallback {
    final ImageLoader loader;

    SetupDoneCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskComplete(LoadTask task, LoadRequest request) {
        ImageLoader.pendingTasks.remove(task);
    }
}
