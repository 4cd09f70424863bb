/*
 * Stores the folder icon element's bottom attribute in slot 3 of the theme image array, or null
 * when the attribute is absent.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FoldericonListener implements StartElementListener {
	final ThemeData theme;

	FoldericonListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		String bottom = attributes.getValue("bottom");

		theme.images[3] = bottom;
	}
}
