/*
 * Runs doInBackground on a pool of three threads shared by every task, and reports the end as a
 * message to a TaskHandler that the first execute call creates. A task moves from PENDING to
 * RUNNING to FINISHED and can be executed only once. execute runs onPreExecute on the caller's
 * thread before it queues the work. finish picks onCancelled or onPostExecute by the cancelled
 * flag.
 */
package cn.belrotor.launcher2.cache;

import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask that runs doInBackground on a small shared pool and delivers the result through
 * TaskHandler on the thread that executed the first task (the UI thread).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CustomAsyncTask<Params, Progress, Result> {
    // Shared by all instances and subclasses, so at most three background jobs run at once and the
    // rest wait in the pool's queue.
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    // One per process, made once under the class lock in execute.
    private static TaskHandler handler;

    // Not set in this class; done() reads it to tell whether the work began before the future
    // ended.
    final AtomicBoolean started = new AtomicBoolean();
    // Kept apart from the future, so isCancelled turns true as soon as cancel is called, even when
    // future.cancel returns false because the work had already ended.
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final BitmapLoadCallable worker;
    private final FutureTask future;
    private volatile TaskStatus status = TaskStatus.PENDING;

    public CustomAsyncTask() {
        worker = new BitmapLoadCallable(this);
        future = new FutureTask(worker) {
            @Override
            protected void done() {
                // A task cancelled before it started still reports its end.
                if (!started.get()) {
                    finishTask(CustomAsyncTask.this, null);
                }
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    /**
     * Posts the result to the UI thread and hands it back.
     */
    static Object finishTask(CustomAsyncTask task, Object result) {
        // Message code 1, carrying the task and its result together, goes to the shared handler.
        Message.obtain(handler, 1, new TaskMessage(task, result)).sendToTarget();
        return result;
    }

    void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // Set after the callback, so getStatus still reports RUNNING inside onPostExecute or
        // onCancelled.
        status = TaskStatus.FINISHED;
    }

    public final CustomAsyncTask<Params, Progress, Result> execute(Params... params) {
        // A second call throws, whether the task is still running or already finished.
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("Cannot execute task: " + status);
        }
        // The class lock makes two threads calling their first execute at the same time create
        // only one handler.
        synchronized (CustomAsyncTask.class) {
            if (handler == null) {
                handler = new TaskHandler();
            }
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        // The params are stored before the future goes to the pool, so the worker finds them when
        // it runs.
        worker.params = params;
        EXECUTOR.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so any end report that the cancel
        // triggers already sees isCancelled as true.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final TaskStatus getStatus() {
        return status;
    }
}
