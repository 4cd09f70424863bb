/*
 * On click, reports the installed themes and then starts the theme intent built by ThemeControl,
 * both using the activity's stored context.
 */
package cn.belrotor.theme.manager.online;

import android.content.Intent;
import android.view.View;

class AppLaunchClickListener implements View.OnClickListener {

	final AppListActivity activity;

	AppLaunchClickListener(final AppListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {

		ThemeControl.reportInstalledThemes(activity.activityContext);
		Intent data = ThemeControl.createThemeIntent(activity.activityContext);
		activity.startActivity(data);
	}
}
