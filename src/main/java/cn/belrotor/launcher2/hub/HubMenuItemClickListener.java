/*
 * Handles taps in the hub's theme section, opening themes, wallpapers or plugin settings according
 * to the row's key.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

class HubMenuItemClickListener implements AdapterView.OnItemClickListener {
    final HubActivity activity;

    HubMenuItemClickListener(HubActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
		final String key = data.getKey();
		
		// Keys are compared ignoring case; a key that matches none of the branches is ignored.
		if ("theme".equalsIgnoreCase(key)) {
            activity.launcher.openThemes(activity);
		} else if ("wallpaper".equalsIgnoreCase(key)) {
	    	// If the preference has never been written it counts as true, so wallpapers open
	    	// directly. When it is false, the app lock asks for verification, and its result comes
	    	// back to HubActivity with request code 103.
	    	boolean iswallpaperSwithOn = Boolean.valueOf(SettingsHelper.getInstance(activity)
	    			.getPreferences().getBoolean("wallpaper_password_switch", true));
	    	if (iswallpaperSwithOn) {
                activity.openOnlineWallpaper(activity.launcher);
	    	} else {
	    		Launcher.appLock.startVerification(activity, 103, null, null, null);
	    	}
		} else if ("wallpaper_online".equalsIgnoreCase(key)) {
			// This starts without a callback or a request code, so its result never reaches
			// HubActivity.onActivityResult.
			Intent intent = new Intent(activity.getBaseContext(), WallpaperOnlineActivity.class);
	        activity.startActivity(intent);
		} else if ("plugin".equalsIgnoreCase(key)) {
            activity.openPluginSettings();
		}
	}
}
