/*
 * Reacts to a plugin toggle being flipped by saving the new state and updating the matching row.
 * The toggle's tag holds the plugin's package name and identifies the row. Entries whose status is
 * "yes" also notify the launcher through Launcher.notifyPluginState, with code 1 for on and 2 for
 * off. Other entries only write the preference and, when their row view exists, call
 * onPluginEnabled or onPluginDisabled.
 */
package cn.belrotor.launcher2.ui.ios;

import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.OnToggleChangedListener;
import cn.belrotor.launcher2.Launcher;

class PluginToggleListener implements OnToggleChangedListener {
    final PluginSettingActivity activity;

    PluginToggleListener(PluginSettingActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onToggleChanged(IosLikeToggleButton itb, boolean ischecked) {
		if (ischecked) {
			// When the list is empty, all work is skipped, including saving the preference.
			if (!activity.pluginItems.isEmpty()) {
				for (int i = 0; i < activity.pluginItems.size(); i++) {
					if (!"yes".equals(activity.pluginItems.get(i).getInfo().getStatus())) {
						
						// This runs once for each non-"yes" entry, and each run writes the same
						// key, built from the toggle's tag.
						activity.prefs.putBoolean("plugin_page_enable_" + (String) itb.getTag(), ischecked);
						// A row without an item view still gets its preference written, but no
						// enable call is made.
						if (activity.pluginItems.get(i).getItemView() != null
								&& itb.getTag().toString().equals(activity.pluginItems.get(i).getInfo().getPackageName())) {
							activity.onPluginEnabled(i);
						}	
					} else {
						if (itb.getTag().toString().equals(activity.pluginItems.get(i).getInfo().getPackageName())) {
							activity.prefs.putBoolean("plugin_page_enable_" + activity.pluginItems
									.get(i).getInfo().getPackageName(), ischecked);

							String p_name = activity.pluginItems.get(i).getInfo().getPackageName();

                            // Code 1 means enabling; the matching branch below sends 2 for
                            // disabling.
                            Launcher.notifyPluginState(activity, p_name, 1);
							activity.onPluginEnabled(i);
						}
					}
				}

			}
		} else {
			if (!activity.pluginItems.isEmpty()) {
				for (int i = 0; i < activity.pluginItems.size(); i++) {
					if (!"yes".equals(activity.pluginItems.get(i).getInfo().getStatus())) {
						int pos = i;
						// As in the enabling branch, each non-"yes" entry writes the key built
						// from the toggle's tag.
						activity.prefs.putBoolean("plugin_page_enable_" + itb.getTag(), ischecked);
						
						if (activity.pluginItems.get(i).getItemView() != null
								&& itb.getTag().toString().equals(activity.pluginItems.get(i).getInfo().getPackageName())) {
							activity.onPluginDisabled(pos);
						}
					} else {
						String p_name = activity.pluginItems.get(i).getInfo().getPackageName();
						if (itb.getTag().toString().equals(p_name)) {
							activity.prefs.putBoolean("plugin_page_enable_" + p_name, ischecked);
							String p_name1 = activity.pluginItems.get(i).getInfo().getPackageName();
                            // The preference is written before the launcher is notified and before
                            // the row is updated.
                            Launcher.notifyPluginState(activity, p_name1, 2);
							activity.onPluginDisabled(i);
						}
					}
				}

			}
		}
	}
}
