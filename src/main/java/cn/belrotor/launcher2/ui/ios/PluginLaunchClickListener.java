/*
 * Click handler that opens a plugin's own settings screen: it builds an explicit component from
 * two view tags and starts it for a result with request code 100.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import mobi.ralvoto.launcher6i.R;

class PluginLaunchClickListener implements View.OnClickListener {

    final PluginSettingActivity activity;

    PluginLaunchClickListener(PluginSettingActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		
		// The package name is stored under tag id view_line and the class name under
		// rl_plugin_set; if a tag is missing, toString throws.
		String p_name = v.getTag(R.id.view_line).toString();
		String activity_name = v.getTag(R.id.rl_plugin_set).toString();
		// The class name is relative to the package: tags "com.x" and "Settings" give the
		// component "com.x.Settings".
		activity_name = p_name + "." + activity_name;
		
		ComponentName cn = new ComponentName(p_name, activity_name);
		Intent intent = new Intent();
		intent.setComponent(cn);
		// The package is stored in a static field before the launch, so it is already set when the
		// result for request 100 arrives.
		PluginSettingActivity.pendingPackage = p_name;
		activity.startActivityForResult(intent, 100);
		
	}

}
