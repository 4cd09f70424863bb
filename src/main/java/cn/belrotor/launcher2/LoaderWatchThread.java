/*
 * Background thread that polls LauncherModel.isLoaderRunning every 100 ms while the loader works
 * and reports to the launcher's handler with empty messages. It gets the Launcher from its owner's
 * onFinished and calls onLoaderWatchStart. It then sends message 20 after every thirty polls and
 * message 21 once the loader stops.
 */
package cn.belrotor.launcher2;

import android.os.Handler;

class LoaderWatchThread extends Thread {
    LoaderWatchThread(final LauncherHandler owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        // The value from onFinished is cast to Launcher, so it must be one.
        Launcher launcher = (Launcher) owner.onFinished();
        launcher.onLoaderWatchStart();

        final Handler lh = launcher.getHandler();
        int count = 0;
        while (LauncherModel.isLoaderRunning()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
                // An interrupt is printed and the loop continues, so interrupting this thread does
                // not stop the polling.
                e1.printStackTrace();
            }
            count++;
            // message 20: loader still running, sent about every 3 seconds
            if (count % 30 == 0) {
                lh.sendEmptyMessage(20);
            }
        }

        // message 21: loader finished
        lh.sendEmptyMessage(21);
    }
    final LauncherHandler owner;
}
