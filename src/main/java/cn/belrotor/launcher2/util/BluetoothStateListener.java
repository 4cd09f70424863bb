package cn.belrotor.launcher2.util;

/**
 * Receives the BluetoothAdapter state constants passed by BluetoothStateManager.
 */
public interface BluetoothStateListener {

    /**
     * Notify to change bluetooth icon.
     * @param state Constants from BluetoothAdapter
     */
    void onBluetoothStateChanged(int state);
   
}
