/*
 * Stores the element's first attribute value, whatever its name, in slot 1 of the theme image
 * array and logs it.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class IconUponListener implements StartElementListener {
	final ThemeData theme;

	IconUponListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		theme.images[1] = attributes.getValue(0);
		Log.d(ThemeAssetLoader.TAG, "iconupon:" + attributes.getValue(0));
	}
}
