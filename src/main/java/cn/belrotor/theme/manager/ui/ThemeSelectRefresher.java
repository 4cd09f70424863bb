/*
 * Refreshes the theme gallery's adapter and, after ThemeSelectListener has found the saved theme,
 * scrolls the gallery to the recorded position.
 */
package cn.belrotor.theme.manager.ui;

class ThemeSelectRefresher implements Runnable{
	final ThemeSelectActivity activity;
	ThemeSelectRefresher(ThemeSelectActivity activity){
		this.activity = activity;
	}
	public void run() {
		if(activity.themeAdapter!=null){
			activity.themeAdapter.notifyDataSetChanged();
			// State 1 moves to 2 here, so the jump to lastSelectionIndex happens only once.
			if(activity.selectionIndex==1){
				activity.selectionIndex = 2;
				if(activity.themeGallery.getSelectedItemPosition() != activity.lastSelectionIndex){
					activity.themeGallery.setSelection(activity.lastSelectionIndex,true);
				}
			}
		}
	};
}
