/*
 * Handles a broadcast that carries a non-blank theme package and a theme maker. It builds a
 * pending launch intent for the host's launcher activity and passes it, with both values, to
 * ThemeControl.restartLauncher.
 */
package cn.belrotor.theme.manager.online;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ThemeManagerBroadcast extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String packageName = intent.getStringExtra("theme_pakage");
		int maker = intent.getIntExtra("theme_maker", -1);
		// -1 is the default for a missing maker extra, so a broadcast without one, or with a blank
		// package, does nothing.
		if(packageName != null && packageName.trim().length() != 0 && maker != -1) {
			
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setComponent(new ComponentName(
					ThemeHelper.getHostPackage(context),
					ThemeHelper.launcherActivity));
			// A receiver context is not an activity, so NEW_TASK is needed to start an activity
			// from it.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT cancels any existing matching pending intent before this one is
			// created.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			ThemeControl.restartLauncher(
					context, 
					packageName, 
					maker, 
					pendingIntent);
		}
	}
}
