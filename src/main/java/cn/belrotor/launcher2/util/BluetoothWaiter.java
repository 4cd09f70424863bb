/*
 * A main-thread Handler that BluetoothStateManager resets when a switch starts. Each POLL message
 * reads the adapter state, reports any change through notifyListeners and schedules the next poll
 * until the state settles or the poll limit is reached.
 */
package cn.belrotor.launcher2.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Follows the adapter after the manager has asked it to switch: every 200 ms, for 10 s at most,
 * it reads the adapter's state and tells the manager's listeners each new state, until the
 * adapter has left its state of the switch and settled on or off.
 */
class BluetoothWaiter extends Handler {
    private static final int POLL = 1;

    final BluetoothStateManager manager;
    private int startState;
    private int lastState;
    private int polls;

    BluetoothWaiter(BluetoothStateManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    /** Called as a switch begins: the following starts again from the adapter's state now. */
    void reset() {
        // Any poll still queued is dropped, so a second switch never runs two loops at once.
        removeMessages(POLL);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // When there is no adapter, the state counts as off.
        startState = lastState = adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;
        polls = 0;
        sendEmptyMessageDelayed(POLL, 200);
    }

    @Override
    public void handleMessage(Message msg) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // With no adapter the loop ends here, because no further POLL is sent.
            return;
        }
        int state = adapter.getState();
        if (state != lastState) {
            lastState = state;
            manager.notifyListeners(state);
        }
        // For example, starting from off, TURNING_ON keeps polling and ON stops it; a state equal
        // to the start never counts as settled.
        boolean settled = state != startState
                && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF);
        // 50 polls at 200 ms each make the 10 s limit.
        if (!settled && ++polls < 50) {
            sendEmptyMessageDelayed(POLL, 200);
        }
    }
}
