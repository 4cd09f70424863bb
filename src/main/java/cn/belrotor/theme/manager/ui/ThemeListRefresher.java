/*
 * Runnable that tells the selection activity's preview adapter its data changed, if that adapter
 * exists.
 */
package cn.belrotor.theme.manager.ui;

class ThemeListRefresher implements Runnable {
	final ThemeSelectActivity activity;

	ThemeListRefresher(ThemeSelectActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.previewAdapter != null) {
			activity.previewAdapter.notifyDataSetChanged();
		}
	};
}
