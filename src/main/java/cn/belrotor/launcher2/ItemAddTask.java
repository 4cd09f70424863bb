/*
 * Runnable that saves one item through the static LauncherModel.addItemToDatabase, always passing
 * false as the notify flag.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class ItemAddTask implements Runnable {
    
    ItemAddTask(LauncherModel model, Context context, ItemInfo item) {
        this.model = model;
        this.context = context;
        this.item = item;
    }
    
    @Override
    public void run() {
        // Any ItemInfo is accepted here, unlike AtomItemAddTask, which takes an AtomItemInfo and a
        // caller-chosen flag.
        LauncherModel.addItemToDatabase(context, item, false);
    }
    
    final LauncherModel model;
    final Context context;
    final ItemInfo item;
}
