/*
 * Logs an element's text body and stores it as the theme config's version string.
 */
package cn.belrotor.theme2;

import android.sax.EndTextElementListener;
import android.util.Log;

final class VersionListener implements EndTextElementListener {
	final ThemeData theme;

	VersionListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void end(String body) {
		Log.d(ThemeAssetLoader.TAG, "version:" + body);
		theme.config.themeVersion = body;
	}
}
