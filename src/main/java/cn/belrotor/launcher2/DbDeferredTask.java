/*
 * Runnable that calls the helper's processPending with the helper's pending field, read when the
 * task runs rather than when it is created.
 */
package cn.belrotor.launcher2;

class DbDeferredTask implements Runnable {
	final LauncherDbHelper owner;

    DbDeferredTask(LauncherDbHelper owner) {
        this.owner = owner;
    }

    public void run() {
        owner.processPending(owner.pending);
    }
}
