/*
 * Turns the received broadcast into a licence check request on the TaskManager instance for this
 * context; the intent's contents are never read.
 */
package mobi.ralvoto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.ralvoto.dialog.TaskManager;

/**
 * Receives the AlarmScheduler alarm and starts the licence check.
 */
public class TaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TaskManager.getInstance(context).requestCheck();
	}
}
