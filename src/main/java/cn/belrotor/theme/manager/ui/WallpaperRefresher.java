/*
 * Runnable that tells the chooser's adapter its data changed, and does nothing when no adapter
 * exists.
 */
package cn.belrotor.theme.manager.ui;

class WallpaperRefresher implements Runnable {
	final WallpaperChooser activity;

	WallpaperRefresher(WallpaperChooser activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
