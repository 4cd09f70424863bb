/*
 * Brings toggles in line with the saved preferences after a state change. For each list entry
 * whose status is "yes" and whose package matches, it reads the saved flag, sets the toggle from
 * it, and then calls onPluginEnabled or onPluginDisabled with that entry's index.
 */
package cn.belrotor.launcher2.ui.ios;

class PluginStateUpdater implements PluginStateListener {
    final PluginSettingActivity activity;

    PluginStateUpdater(PluginSettingActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onStateChanged(Boolean enabled, String packagename) {
		if (activity.pluginItems != null) {
			for (int i = 0; i < activity.pluginItems.size(); i++) {
				// Entries whose status is not "yes" are skipped, so their toggles are never
				// updated here.
				if ("yes".equals(activity.pluginItems.get(i).getInfo().getStatus())) {
					if (packagename.equals(activity.pluginItems.get(i).getInfo().getPackageName())) {
						// The saved preference decides the new state, not the enabled argument; a
						// missing key counts as disabled.
						boolean isEnable = activity.prefs.getBoolean("plugin_page_enable_" + activity.pluginItems
								.get(i).getInfo().getPackageName(), false);

						activity.pluginItems.get(i).getToggle().setChecked(isEnable);
						if (isEnable) {							
							activity.onPluginEnabled(i);
						} else {
							activity.onPluginDisabled(i);
						}
					}
				}
			}
		}
	}
}
