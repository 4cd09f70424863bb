/*
 * Handler that responds to message 1 from ApkInstallReceiver by marking the activity's current
 * install as installed when the broadcast names its package.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

/**
 * Handler for the ApkInstallActivity
 *
 */
class InstallHandler extends WeakHandler {
	public InstallHandler(final ApkInstallActivity activity) {
		super(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// onFinished yields the activity or null; when it is null, the message goes to the base
		// handler without being processed here.
		final ApkInstallActivity activity = (ApkInstallActivity)onFinished();
		if(activity == null) {
			super.handleMessage(msg);
			return;
		}
			
		switch(msg.what) {
			case 1: /*package added*/
				final String name = String.valueOf(msg.obj);
				if(name != null && activity.currentInstall  != null) {
					final String pkgName = activity.currentInstall.getPackageName();				
					final String title = "package:" + pkgName;
					// Matches package:<name> ignoring case. currentInstall is then cleared so
					// later broadcasts cannot match it again.
					if(name.equalsIgnoreCase(title)) {
						activity.currentInstall.setInstalled(true);
						((AppListAdapter)activity.appListView.getAdapter()).notifyDataSetChanged();
						activity.currentInstall = null;
					}
				}
				break;
				
			default:
				break;
		}
		super.handleMessage(msg);
	}
	
}
