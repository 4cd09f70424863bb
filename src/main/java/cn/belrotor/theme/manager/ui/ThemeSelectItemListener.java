/*
 * Forwards gallery selections to the selection activity: when the selected item is a theme entry,
 * scheduleThemeLoad is called for it. Null items, items of other types and a lost selection are
 * all ignored.
 */
package cn.belrotor.theme.manager.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.theme2.ThemeEntry;

class ThemeSelectItemListener implements AdapterView.OnItemSelectedListener {
	final ThemeSelectActivity activity;
	ThemeSelectItemListener(ThemeSelectActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		Object theme;
		if((theme = activity.themeAdapter.getItem(position))!=null&&theme instanceof ThemeEntry){
			activity.scheduleThemeLoad((ThemeEntry) theme);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
	
}
