/*
 * Stores the element's image attribute as the theme config's id, or null when that attribute is
 * absent.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class WallpaperListener implements StartElementListener {
	final ThemeData theme;

	WallpaperListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		String bgColor = attributes.getValue("bg_color");
		String image = attributes.getValue("image");

		theme.config.themeId = image;
	}
}
