/*
 * Runnable that writes one atom item to the database through the static
 * LauncherModel.addItemToDatabase. It passes along the notify flag fixed when the task was built.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class AtomItemAddTask implements Runnable {
    
    AtomItemAddTask(LauncherModel model, Context context, AtomItemInfo item, boolean notify) {
        this.model = model;
        this.context = context;
        this.item = item;
        this.notify = notify;
    }
    
    @Override
    public void run() {
        LauncherModel.addItemToDatabase(context, item, notify);
    }

    final LauncherModel model;
    final Context context;
    final AtomItemInfo item;
    /**
     * Forwarded unchanged to addItemToDatabase on each run.
     */
    final boolean notify;
}
