package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class ThemeStartListener implements StartElementListener {
	@Override
	public void start(Attributes attributes) {
		// Only logs the root's version attribute.
		Log.d(ThemeAssetLoader.TAG, "Theme:version-" + attributes.getValue("version"));
	}
}
