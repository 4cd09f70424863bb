/*
 * Builds the theme's drawable-to-components map. Each element start reads the element's component
 * and drawable attributes. It appends the parsed component name to the list stored under that
 * drawable in the shared icon map, and creates the list the first time a drawable appears.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.sax.StartElementListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

final class ComponentListener implements StartElementListener {
	final ThemeData theme;

	ComponentListener(ThemeData theme) {
		this.theme = theme;
	}

	@Override
	public void start(Attributes attributes) {
		String component = attributes.getValue("component");
		String drawable = attributes.getValue("drawable");
		ComponentName cn = component != null ? ComponentLabels.parseComponentName(component) : null;
		// A missing component attribute also reaches the warning branch, so the logged text then
		// ends in null.
		if (cn != null) {
			List list = (List) theme.icons.get(drawable);

			if (list == null) {
				list = new ArrayList();
				theme.icons.put(drawable, list);
			}

			list.add(cn);
		} else {
			Log.w(ThemeAssetLoader.TAG, "unknow component-" + component);
		}
	}
}
