/*
 * Records preview images from an element's attributes. The first value becomes image slot 20 and
 * the preview list is filled from the values, then every attribute is logged by name.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class PreviewListener implements StartElementListener {
	final ThemeData theme;

	PreviewListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		final int length = attributes.getLength();
		if (length > 0) {
			final String first = attributes.getValue(0);
			theme.images[20] = first;
			// A single attribute doubles as the only preview. With two or more, the first fills
			// slot 20 only and the rest become previews, so three values add two previews.
			if (length == 1) {
				theme.previews.add(first);
			} else {
				for (int i = 1; i < length; ++i) {
					theme.previews.add(attributes.getValue(i));
				}
			}
		}

		Log.d(ThemeAssetLoader.TAG, "preview:" + length);
		for (int i = 0; i < length; ++i) {
			Log.d(ThemeAssetLoader.TAG, "  " + attributes.getLocalName(i) + ":"
					+ attributes.getValue(i));
		}
	}
}
