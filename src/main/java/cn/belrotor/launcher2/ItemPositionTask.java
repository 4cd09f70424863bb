/*
 * Runnable that records a new position for an item by calling the static
 * LauncherModel.moveItemInDatabase. It passes the screen and cell coordinates captured at
 * construction.
 */
package cn.belrotor.launcher2;

import android.content.Context;

final class ItemPositionTask implements Runnable {
    
    /**
     * The screen is a long and the cells are ints. All three are copied when the task is built, so
     * later changes to the caller's variables do not reach it.
     */
    ItemPositionTask(Context context, ItemInfo item, long screen, int cellX, int cellY) {
        this.context = context;
        this.item = item;
        this.screen = screen;
        
        this.cellX = cellX;
        this.cellY = cellY;
    }
    
    public void run() {
        LauncherModel.moveItemInDatabase(context, item, screen, cellX, cellY);
    }
    
    final Context context;
    final ItemInfo item;
    final long screen;
    
    final int cellX;
    final int cellY;
}
