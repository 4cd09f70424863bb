/*
 * Forwards package broadcasts to a Handler supplied through setHandler. An added or replaced
 * package posts a message with what 8, and a removed package posts what 9. Each message carries
 * the intent's data string, such as "package:<name>". Other actions are dropped, and so is every
 * broadcast while no handler is set.
 */
package cn.belrotor.theme.manager.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AppInstalledReceiver extends BroadcastReceiver {

	/**
	 * Null until setHandler is called.
	 */
	private Handler handler = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("ApkInstallReceiver", "onReceive");
		if (action.equals("android.intent.action.PACKAGE_ADDED")
				|| action.equals("android.intent.action.PACKAGE_REPLACED")) {
			if (handler != null) {
				String data = intent.getDataString();
				Log.d("ApkInstallReceiver", "data=" + data);
				Message msg = handler.obtainMessage(8, data);
				handler.sendMessage(msg);
			}
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			if (handler != null) {
				String data = intent.getDataString();
				Log.d("ApkInstallReceiver", "data=" + data);
				Message msg = handler.obtainMessage(9, data);
				handler.sendMessage(msg);
			}
		}

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
