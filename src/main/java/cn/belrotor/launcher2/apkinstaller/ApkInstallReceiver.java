/*
 * Broadcast receiver that turns package-added broadcasts into message 1 on the handler the
 * activity set. When connectivity returns, it marks the remote app list for reload.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.NetworkUtils;

/**
 * forwards package-added events to a handler and watches connectivity changes
 *
 */
public class ApkInstallReceiver extends BroadcastReceiver {
	private Handler handler;
	
	@Override
    public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
        	// The handler is null until an activity calls setHandler, and packages added before
        	// then are dropped.
        	if(handler != null) {
        		final String data = intent.getDataString();
        		// The data string has the form package:<name>, which InstallHandler compares with
        		// the current install.
        		final Message msg = handler.obtainMessage(1, data);
        		handler.sendMessage(msg);
        	}
            
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) 
        		|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        	if(NetworkUtils.isNetworkConnected(context)) {
        		AppListHelper.setReloadFlag(true);
        	}
        }
    }
	
	public void setHandler(final Handler handler) {
		this.handler = handler;
	}
	
}
