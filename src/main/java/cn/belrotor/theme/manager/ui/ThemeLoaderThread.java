/*
 * Runs ThemeLoader.loadThemes off the UI thread to fill the selection activity's theme list,
 * passing the given listener and false as the last argument.
 */
package cn.belrotor.theme.manager.ui;

import cn.belrotor.theme2.ThemeEntryListener;
import cn.belrotor.theme2.ThemeLoader;

class ThemeLoaderThread extends Thread{
	final ThemeSelectActivity activity;
	final ThemeEntryListener listener;
	ThemeLoaderThread(ThemeSelectActivity activity,String name,ThemeEntryListener listener){
		super(name);
		this.activity = activity;
		this.listener = listener;
	}
	public void run() {
		ThemeLoader.loadThemes(activity, activity.packageManager,
				activity.themes, listener, false);
	};
}
