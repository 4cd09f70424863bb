/*
 * Dispatches messages to the list activity by their what code. Code 1 adds or updates entries, 5
 * signals that loading has finished, 9 reports a state change and 11 delivers a loaded detail.
 */
package cn.belrotor.theme.manager.online;

import android.os.Handler;
import android.os.Message;

class AppListMessageHandler implements Handler.Callback {

	final AppListActivity activity;

	AppListMessageHandler(final AppListActivity activity) {
		this.activity = activity;
	}

	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 1: {
				// Single App Item.
				if (message.arg1 == 1) {
					// arg1 is the entry count: 1 goes to the single-item call, more than 1 goes to
					// the batch call, and 0 or a negative value is ignored. arg2 equal to 1
					// becomes the boolean flag.
					activity.addOrUpdateApp(message.obj, 1 == message.arg2 ? true : false);
					break;
				}
				// Multiple App Item.
				if (message.arg1 > 1) {
					activity.addOrUpdateApps(message.obj, 1 == message.arg2 ? true : false, message.arg1);
				}
				break;
			}
			case 5: {
				// the themes are loaded
				activity.onLoadFinished();
				break;
			}
			case 9: {
				activity.onAppStateChanged(message.obj);
				break;
			}
			case 11: {
				activity.onAppDetailLoaded(message.obj);
				break;
			}
			default:
				break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
