/*
 * Parses the element's factor attribute into the theme config's scale factor and logs the raw
 * text.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class ScaleListener implements StartElementListener {
	final ThemeData theme;

	ScaleListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		String factor = attributes.getValue("factor");

		if (factor != null) {
			// A non-numeric factor makes parseFloat throw; the trace is printed and the previous
			// scale factor stays.
			try {
				theme.config.scaleFactor = Float.parseFloat(factor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(ThemeAssetLoader.TAG, "scale:" + "factor-" + factor);
	}
}
