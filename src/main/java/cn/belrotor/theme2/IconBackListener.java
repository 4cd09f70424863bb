/*
 * Adds every attribute value of the element to the theme's background list, in attribute order and
 * whatever the attribute names are. It then logs the first value, which is null when there are no
 * attributes.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class IconBackListener implements StartElementListener {
	final ThemeData theme;

	IconBackListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		final int length = attributes.getLength();
		for (int i = 0; i < length; ++i) {
			theme.backgrounds.add(attributes.getValue(i));
		}
		Log.d(ThemeAssetLoader.TAG, "iconback:" + attributes.getValue(0));
	}
}
