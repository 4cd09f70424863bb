/*
 * Background task that waits 200 ms and then sends message code 1 to the activity's handler; code
 * 1 is the code PluginSettingHandler answers by calling refreshPluginList.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

class DelayedRefreshRunnable implements Runnable {
    final PluginSettingActivity activity;

    DelayedRefreshRunnable(PluginSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Sleeping blocks the calling thread, so this runs off the UI thread; if it is
            // interrupted, no message is sent.
            Thread.sleep(200);
            Message msgPlugin = new Message();
            msgPlugin.what = 1;
            activity.handler.sendMessage(msgPlugin);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
