/*
 * Collects wallpaper entries into the chooser's list off the UI thread, passing the chooser itself
 * as the fourth argument.
 */
package cn.belrotor.theme.manager.ui;

import cn.belrotor.theme2.IconLoader;

class WallpaperLoaderThread extends Thread {
	
	final WallpaperChooser activity;

	WallpaperLoaderThread(WallpaperChooser activity, String name) {
		super(name);
		this.activity = activity;
	}

	public void run() {
		IconLoader.collectIcons(activity,
				activity.getPackageManager(), activity.wallpapers, activity, false);
	}
}
