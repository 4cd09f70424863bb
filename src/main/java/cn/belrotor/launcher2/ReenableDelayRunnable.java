/*
 * Sets the app hub request flag back to true after sleeping 120000 ms, that is two minutes, on its
 * own thread. If interrupted, it logs the stack trace and the flag stays false.
 */
package cn.belrotor.launcher2;

class ReenableDelayRunnable implements Runnable {
    final NetworkCheckClickListener listener;

    ReenableDelayRunnable(NetworkCheckClickListener networkCheckClickListener) {
        listener = networkCheckClickListener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(120000);
            Launcher.sAppHubRequestAllowed = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
