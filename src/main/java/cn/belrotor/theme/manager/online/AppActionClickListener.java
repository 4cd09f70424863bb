/*
 * Applies the theme of one list row when its action button is clicked, passing the row's package
 * name and preview mode to the owning activity.
 */
package cn.belrotor.theme.manager.online;

import android.view.View;

class AppActionClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
	final AppInfo app;

	AppActionClickListener(final AppListAdapter adapter, final AppInfo app) {
        this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View view) {

		adapter.activity.applyThemeAndFinish(adapter.activity,
                        app.getPackageName(),
                app.previewMode);
	}
}
