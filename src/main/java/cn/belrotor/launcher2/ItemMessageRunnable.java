/*
 * Posts message 23 with the item to the launcher's handler, but only when the item's extra state
 * is above zero. At zero or below nothing is sent.
 */
package cn.belrotor.launcher2;

import android.os.Message;

class ItemMessageRunnable implements Runnable {
    final Launcher launcher;
    final AtomItemInfo info;

    ItemMessageRunnable(Launcher launcher, AtomItemInfo info) {
        this.launcher = launcher;
        this.info = info;
    }

    @Override
    public void run() {
        if(info.getExtraState() > 0){
            Message m = new Message();
            m.what = 23;
            m.obj = info;
            launcher.handler.sendMessage(m);
        }
    }
}
