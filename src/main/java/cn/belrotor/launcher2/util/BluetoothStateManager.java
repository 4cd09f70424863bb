/*
 * Keeps one process-wide manager that switches the Bluetooth adapter on or off and pushes the
 * adapter state to registered BluetoothStateListener objects. Callers get the instance through
 * getInstance, register listeners, then call enableBluetooth or disableBluetooth; states are
 * broadcast through notifyListeners, which works out the current state itself when given null.
 * Extending the JUnit Assert class lets the switch code call assertTrue, assertFalse and fail
 * directly, so an adapter whose reported state and enabled flag disagree throws an assertion
 * error.
 */
package cn.belrotor.launcher2.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Assert;

public class BluetoothStateManager extends Assert {

    private static BluetoothStateManager instance = null;
    
    private BluetoothWaiter waiter;
    private boolean busy;
    private Context context;
    private Set listeners;

    private BluetoothStateManager(Context context) {
        this.busy = false;
        this.waiter = new BluetoothWaiter(this);
        this.context = context;
        this.listeners = new HashSet();
    }

    /**
     * The context from the first call is kept; later calls return the same object and ignore their
     * argument until resetInstance clears it.
     */
    public static BluetoothStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothStateManager(context);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public void addListener(BluetoothStateListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Adding a listener broadcasts the current state to every registered listener, not only
        // the new one; null or already registered listeners return early with no broadcast.
        notifyListeners(null);
    }

    public void removeListener(BluetoothStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isBluetoothOn(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth(BluetoothAdapter adapter) {
        waiter.reset();
        int state = adapter.getState();
        // Only OFF and TURNING_OFF request enable(); TURNING_ON and ON leave the adapter alone,
        // and any other value fails with an assertion error.
        switch (state) {
        case 10: // BluetoothAdapter.STATE_OFF
        case 13: // BluetoothAdapter.STATE_TURNING_OFF
            assertFalse(adapter.isEnabled());
            adapter.enable();
            break;
        case 11: // BluetoothAdapter.STATE_TURNING_ON
            assertFalse(adapter.isEnabled());
            break;
        case 12: // BluetoothAdapter.STATE_ON
            assertTrue(adapter.isEnabled());
            break;
        default:
            fail("enable() invalid state: state=" + state);
        }
    }

    public void disableBluetooth(BluetoothAdapter adapter) {
        waiter.reset();
        int state = adapter.getState();
        
        // Mirrors enableBluetooth: disable() is requested only from TURNING_ON or ON.
        switch (state) {
        case 10: // BluetoothAdapter.STATE_OFF
            assertFalse(adapter.isEnabled());
            break;
        case 11: // BluetoothAdapter.STATE_TURNING_ON
            assertFalse(adapter.isEnabled());
            adapter.disable();
            break;
        case 12: // BluetoothAdapter.STATE_ON
            assertTrue(adapter.isEnabled());
            adapter.disable();
            break;
        case 13: // BluetoothAdapter.STATE_TURNING_OFF
            assertFalse(adapter.isEnabled());
            break;
        default:
            fail("disable() invalid state: state=" + state);
        }
    }

    public void notifyListeners(Integer state) {
        
        if (state == null) {
            // With no explicit state, the default adapter's enabled flag maps to ON (12) or OFF
            // (10), so these broadcasts never report a turning state; a device without an adapter
            // reports OFF.
            state = isBluetoothOn(BluetoothAdapter.getDefaultAdapter()) ? 12 : 10;
        } 

        if (!listeners.isEmpty()) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                BluetoothStateListener listener = (BluetoothStateListener) iter.next();
                listener.onBluetoothStateChanged(state);
            }
        }
    }

}
