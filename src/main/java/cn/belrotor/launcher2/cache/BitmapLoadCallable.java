/*
 * Runs a CustomAsyncTask's background work on a worker thread and passes the result through
 * CustomAsyncTask.finishTask.
 */
package cn.belrotor.launcher2.cache;

@SuppressWarnings("rawtypes")
class BitmapLoadCallable extends BaseTaskCallable {
    final CustomAsyncTask task;

    BitmapLoadCallable(CustomAsyncTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        // The task is marked as started before any work begins.
        task.started.set(true);
        // Drops this worker to background priority so loading yields to the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return CustomAsyncTask.finishTask(task, task.doInBackground(params));
    }
}
