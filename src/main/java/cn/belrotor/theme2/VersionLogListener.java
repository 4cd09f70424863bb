/*
 * Logs an element's text body as the version without storing it anywhere.
 */
package cn.belrotor.theme2;

import android.sax.EndTextElementListener;
import android.util.Log;

final class VersionLogListener implements EndTextElementListener {
	@Override
	public void end(String body) {
		Log.d(ThemeAssetLoader.TAG, "version:" + body);
	}
}
