/*
 * Reads a desk element's attributes, adds its wallpaper value to the theme's wallpaper list, and
 * logs the remaining values.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class DeskListener implements StartElementListener {
	final ThemeData theme;

	DeskListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		String version = attributes.getValue("Version");
		String versionCode = attributes.getValue("VersionCode");
		String wallpaper = attributes.getValue("Wallpaper");
		String scollWallpaper = attributes.getValue("ScollWallpaper");
		String wallpaperFill = attributes.getValue("WallpaperFill");

		// Only a present wallpaper attribute is stored. The version, version code, scroll
		// wallpaper and fill values are logged but never kept in the theme.
		if (wallpaper != null) {
			theme.wallpapers.add(wallpaper);
		}

		Log.d(ThemeAssetLoader.TAG, "Desk:Version-" + version + ":VersionCode-"
				+ versionCode + ":ScollWallpaper-" + scollWallpaper
				+ ":WallpaperFill-" + wallpaperFill);
	}
}
