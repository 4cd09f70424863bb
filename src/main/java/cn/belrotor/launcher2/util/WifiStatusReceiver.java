/*
 * Forwards Wi-Fi changes to ToggleListener objects from one shared instance kept in
 * WifiReceiverHolder. A Wi-Fi state broadcast sends the WifiManager's current state to
 * onLevelChanged. A connectivity broadcast about a Wi-Fi network sends its connected flag to
 * onEnabledChanged. Listeners stay attached across unregister and register; resetInstance drops
 * the instance, and its listener list with it.
 */
package cn.belrotor.launcher2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiStatusReceiver extends BroadcastReceiver{
	private Context context;
	private boolean registered = false;
	private final List listeners = new ArrayList();
	private final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
	
	protected WifiStatusReceiver(){
		// The filter also takes connectivity changes, which onReceive uses for the connected
		// state.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	}
	
	public static WifiStatusReceiver getInstance(){
		if (WifiReceiverHolder.receiver == null){
			WifiReceiverHolder.receiver = new WifiStatusReceiver();
		}
		return WifiReceiverHolder.receiver;
	}
	
	public static void resetInstance(){
		WifiReceiverHolder.receiver = null;
	}
	
	/**
	 * A null context is ignored. The registered flag allows at most one system registration until
	 * unregister, which uses the context that registered.
	 */
	public void register(Context context){
		if (context != null){
			if (!registered){
				this.context = context;
				this.context.registerReceiver(this, filter);
				registered = true;
			}
		}
	}
	
	public void unregister(){
		// The context is kept after unregistering, and the next register replaces it.
		if (registered && context != null){
			context.unregisterReceiver(this);
			registered = false;
		}
	}
	
	public void addListener(ToggleListener listener){
		// Null and duplicate listeners are skipped, so each gets one call per broadcast.
		if (listener != null && !listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public void removeListener(ToggleListener listener){
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The state is read from WifiManager when the broadcast arrives, not from the intent's
			// extras.
			Logger.debug("Debug", "Setting wifistate: " + wifiMgr.getWifiState());
			if (!listeners.isEmpty()){
				for (Iterator it = listeners.iterator(); it.hasNext(); ){
					ToggleListener next = (ToggleListener) it.next();
					next.onLevelChanged(wifiMgr.getWifiState());
				}
			}
		}
		else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			// Other network types and a missing networkInfo extra are ignored. Each listener gets
			// true when Wi-Fi is connected and false otherwise, including while it is still
			// connecting.
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
				if (!listeners.isEmpty()){
					if (info.isConnected()){
						for (Iterator it = listeners.iterator(); it.hasNext(); ){
							ToggleListener next = (ToggleListener) it.next();
							next.onEnabledChanged(true);
						}
					}
					else{
						for (Iterator it = listeners.iterator(); it.hasNext(); ){
							ToggleListener next = (ToggleListener) it.next();
							next.onEnabledChanged(false);
						}
					}
				}
			}
		}
	}

}
