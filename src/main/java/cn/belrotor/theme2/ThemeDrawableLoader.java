/*
 * Loads the theme.xml asset of a theme package with a namespace-aware SAX parser, and
 * ThemeXmlHandler fills the given ThemeData from it. Afterwards it adds built-in icon mappings for
 * known app drawable names and validates the data. Any exception from opening, parsing or
 * resolving is caught and printed, so the caller gets no error signal and validate is skipped.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

class ThemeDrawableLoader {
	static final String TAG = ThemeDrawableLoader.class.getName();

	public static void loadThemeXml(String packageName, Resources resources,
			ThemeData themeData) {
		try {
			InputStream is = resources.getAssets().open("theme.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(is, new ThemeXmlHandler(packageName, resources, themeData));
			is.close();
			
			// Index i pairs appNames[i] with appIndexMap[i]. The bound is appIndexMap's length, so
			// the loop covers the first 16 of the 17 names.
			for (int i = 0, length = appIndexMap.length; i < length; ++i) {
				String drawable = "@drawable/" + appNames[i];
				int id = appIndexMap[i];
				// A name is mapped only when its index is not -1 and the theme package has a
				// drawable of that name. For example, a calculator drawable adds
				// themeActivities[10] under @drawable/calculator.
				if (id != -1 && resources.getIdentifier(appNames[i], "drawable", packageName) != 0) {
					List components = (List) themeData.icons.get(drawable);
					if (components == null) {
						components = new ArrayList();
						themeData.icons.put(drawable, components);
					}

					components.add(ComponentName.unflattenFromString(IconRenderer.themeActivities[appIndexMap[i]]));
				}
			}
			
			themeData.validate();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs parallel to appNames: each entry is an index into IconRenderer.themeActivities, or -1
	 * for a name with no mapping.
	 */
	protected final static int[] appIndexMap = { //
	10, // calculator
			6, // market
			11, // phone
			-1, // mms
			-1, // gtalk
			15, // voice_search
			5, // settings
			9, // alarm_clock
			-1, // google_maps
			12, // gmail
			2, // music
			7, // calendar
			3, // mail
			4, // camera
			8, // contacts
			0 // gallery
	}; // appIndexMap

	protected final static String[] appNames = { //
	"calculator", "market", "phone", "mms", //
			"gtalk", "voice_search", "settings", "alarm_clock", //
			"google_maps", "gmail", "music", "calendar", //
			"mail", "camera", "contacts", "gallery", //
			"browser" //
	};
}
