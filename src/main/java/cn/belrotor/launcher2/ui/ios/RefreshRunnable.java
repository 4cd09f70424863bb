/*
 * Task run on the thread that RefreshClickListener starts; it calls loadPlugins on that listener's
 * activity.
 */
package cn.belrotor.launcher2.ui.ios;

class RefreshRunnable implements Runnable {
    final RefreshClickListener owner;

    RefreshRunnable(RefreshClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.loadPlugins();
    }
}
