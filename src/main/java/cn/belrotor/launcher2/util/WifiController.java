/*
 * Wraps the system WifiManager, looked up once in the constructor, to switch Wi-Fi on or off and
 * to read its enabled flag. It also compares the hotspot state read through HiddenApiHelper with
 * the manager's current Wi-Fi state.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiController {
    private Context context;
    private WifiManager wifiManager;

    /**
     * Create a new instance of WifiController.
     * 
     * @param context
     *            context used to look up the wifi service
     */
    public WifiController(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiApStateMatched() {
        return HiddenApiHelper.getWifiApState() == wifiManager.getWifiState();
    }

}
