/*
 * Relays a custom screen-lock broadcast to ScreenLockListener objects. One shared instance
 * registers itself with a caller's context, and onReceive passes the screen_locked extra to each
 * listener in the order added. resetInstance discards the instance along with its listeners, so
 * the next getInstance starts with none.
 */
package cn.belrotor.launcher2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenLockReceiver extends BroadcastReceiver {

    private static ScreenLockReceiver instance = new ScreenLockReceiver();
    private Context context = null;
    private final String screenLockAction = "mobil.ralvoto.launcher.screenlocker.SCREENLOCK";
    private final String extraScreenLocked = "screen_locked";
    private List listeners = new ArrayList();
    private IntentFilter filter = new IntentFilter(screenLockAction);

    private ScreenLockReceiver() {
        //JUST PREVENT INSTANTIATION
    }

    public static ScreenLockReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenLockReceiver();
        }

        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public void addListener(ScreenLockListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(Context context) {
        // The context is kept because unregister must use the same one.
        this.context = context;
        this.context.registerReceiver(this, filter);

    }

    public void unregister() {
        // Without a prior register there is nothing to undo, and the call does nothing.
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && screenLockAction.equals(intent.getAction())) {
            // A missing extra reads as unlocked.
            boolean locked = intent.getBooleanExtra(extraScreenLocked, false);

            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                ScreenLockListener next = (ScreenLockListener) it.next();
                next.onScreenLockChanged(locked);
            }
        }

    }

}
