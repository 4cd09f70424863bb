/*
 * Applies a chosen theme entry to the selection activity and its preview adapter, but only if
 * pendingCount still equals the value read at construction; otherwise the outdated request does
 * nothing.
 */
package cn.belrotor.theme.manager.ui;

import cn.belrotor.theme2.ThemeEntry;

class ThemeSelectUpdater implements Runnable {
	final ThemeSelectActivity activity;
	final ThemeEntry theme;
	final int generation;

	ThemeSelectUpdater(ThemeSelectActivity activity, ThemeEntry theme) {
		this.activity = activity;
		this.theme = theme;
		this.generation = activity.pendingCount;
	}

	@Override
	public void run() {
		if (this.generation == activity.pendingCount
				&& activity.previewAdapter != null) {
			activity.currentTheme = theme;
			activity.previewAdapter.setTheme(theme);
		}
	}

}
