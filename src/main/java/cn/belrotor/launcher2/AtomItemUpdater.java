/*
 * Records a click on an item's intent when started as a thread: the constructor stores the item,
 * context and time, and run passes them to AtomItemInfo.recordClick.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class AtomItemUpdater extends Thread {

    final AtomItemInfo item;
    final Context context;
    final long time;

    AtomItemUpdater(AtomItemInfo item, Context context, long time) {
        super();
        this.item = item;
        this.context = context;
        this.time = time;
    }

    @Override
    public void run() {
        AtomItemInfo.recordClick(context, item.intent, time);
    }
}
