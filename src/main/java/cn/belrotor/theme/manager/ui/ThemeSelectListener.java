/*
 * Listens to theme loading for the selection activity: when loading finishes it refreshes the UI,
 * and it checks each loaded entry against the saved theme key.
 */
package cn.belrotor.theme.manager.ui;

import cn.belrotor.theme2.ThemeEntry;
import cn.belrotor.theme2.ThemeEntryListener;

class ThemeSelectListener implements ThemeEntryListener {
	final ThemeSelectActivity activity;
	ThemeSelectListener(ThemeSelectActivity activity){
		this.activity = activity;
	}
	@Override
	public void onFinished() {
		activity.refreshUi();
	}
	@Override
	public void onThemeLoaded(ThemeEntry themeEntry) {
		// Only while selectionIndex is 0: the first match is marked selected, the state moves to
		// 1, and the list size is recorded for ThemeSelectRefresher.
		if(activity.selectionIndex == 0 && activity.themeKey!=null){
			if(activity.themeKey.equals(themeEntry.getName())){
				themeEntry.setSelected(true);
				activity.selectionIndex = 1;
				activity.lastSelectionIndex = activity.themes.size();
			}
		}
	}
}
