/*
 * Builds one theme description from a theme package by running four SAX passes over asset XML
 * files. Each pass has its own android.sax element tree whose listeners write into the shared
 * ThemeData. After the XML passes, the package's string resources set the name and description,
 * and the launcher's labels split the version and author out of that text. A wallpaperlist array
 * can then override the wallpapers. The passes share only the ThemeData, so their order decides
 * which writes win.
 */
package cn.belrotor.theme2;

import android.content.res.Resources;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads a theme package's asset XML files and string resources into one ThemeData.
 */
class ThemeAssetLoader {
	static final String TAG = ThemeAssetLoader.class.getName();

	public static void loadTheme(String packageName, Resources resources,
			ThemeData theme) {
		Log.i(TAG, "--" + packageName);

		// Each parse swallows its own failure, so a missing or malformed asset file leaves the
		// earlier results in place and the later steps still run.
		parseThemeCfg(packageName, resources, theme);
		// Each pass opens its own asset stream and builds a fresh parser and element tree; only
		// theme carries state from one pass to the next.
		parseAppFilter(packageName, resources, theme);

		parseAppFuncTheme(packageName, resources, theme);

		// Runs after the app func parse, so wallpapers from desk.xml are appended to whatever is
		// already in the list.
		parseDesk(packageName, resources, theme);

		// Which resource name feeds which field is as the code has it: "theme_info" goes to
		// themeName and "theme_title" to themeDescription.
		theme.config.themeName = ComponentLabels.getStringResource(
				"theme_info", packageName, resources);
		theme.config.themeDescription = ComponentLabels.getStringResource(
				"theme_title", packageName, resources);

		// theme info
		String info = theme.config.themeName;
		// The version and author labels are looked up in the launcher's own resources, not in the
		// theme package.
		parseThemeInfo(info,
				IconThemeManager.getInstance(null).getContext()
						.getResources(), theme);

		// The array is looked up by name in the theme package's resources; the null check below
		// allows for a theme without it.
		String[] names = ComponentLabels.getStringArrayResource("wallpaperlist",
				packageName, resources);

		// A non-empty wallpaperlist array replaces every wallpaper gathered from the XML files; a
		// null or empty array keeps them.
		if (names != null && names.length > 0) {
			int count = names.length;
			// The list is raw, so entries go in unchecked. For example, two wallpapers from the
			// XML passes and a three-name array leave exactly the three names, in array order.
			List wallpapers = theme.wallpapers;
			wallpapers.clear();
			Log.d(TAG, "wallpaperlist:" + count);
			for (int i = 0; i < count; ++i) {
				wallpapers.add(names[i]);
				Log.d(TAG, "  " + names[i]);
			}
		}

		// Runs last, after every source has filled the theme.
		theme.validate();
	}

	/**
	 * Returns true only when themecfg.xml opened and parsed without an exception; the stream stays
	 * open if parsing throws.
	 */
	private static boolean parseThemeCfg(String packageName,
			Resources resources, ThemeData theme) {
		// The flag is returned, but loadTheme does not read it and runs the next pass either way.
		boolean success = false;
		try {
			Log.i(TAG, "start themecfg...");
			// AssetManager.open throws when the package has no themecfg.xml, which lands in the
			// catch and skips this pass.
			InputStream is = resources.getAssets().open("themecfg.xml");
			RootElement root = buildThemeRoot(theme);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// android.sax matches elements by namespace and local name, which the parser fills
			// only in namespace-aware mode.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The root's content handler routes each matched element to the listeners set in
			// buildThemeRoot; elements with no match are skipped.
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(is));
			Log.i(TAG, "end themecfg...");

			is.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Same pattern as parseThemeCfg, reading icon mappings and decorations from appfilter.xml.
	 */
	private static boolean parseAppFilter(String packageName,
			Resources resources, ThemeData theme) {
		boolean success = false;
		try {
			Log.i(TAG, "start appfilter.xml...");
			InputStream is = resources.getAssets().open("appfilter.xml");
			// Every item element fires the same ComponentListener, so icon mappings pile up in
			// theme in document order.
			RootElement root = buildResourcesRoot(theme);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(is));
			Log.i(TAG, "end appfilter.xml");

			is.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Same pattern, reading app_func_theme.xml under a root element named "Theme".
	 */
	private static boolean parseAppFuncTheme(String packageName,
			Resources resources, ThemeData theme) {
		boolean success = false;
		try {
			Log.i(TAG, "start app_func_theme.xml...");
			InputStream is = resources.getAssets().open("app_func_theme.xml");
			// buildAppFuncRoot attaches listeners to the Theme root and its direct children only.
			RootElement root = buildAppFuncRoot(theme);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(is));
			Log.i(TAG, "end app_func_theme.xml");

			is.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Same pattern; desk.xml has only its root "Desk" attributes read.
	 */
	private static boolean parseDesk(String packageName, Resources resources,
			ThemeData theme) {
		boolean success = false;
		try {
			Log.i(TAG, "start desk.xml...");
			InputStream is = resources.getAssets().open("desk.xml");
			RootElement root = buildDeskRoot(theme);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(is));
			Log.i(TAG, "end desk.xml");

			is.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * The themeName, themeInfo and preview children are matched, but only version and preview have
	 * listeners.
	 */
	private static RootElement buildThemeRoot(ThemeData theme) {
		RootElement root = new RootElement("theme");
		Element version = root.getChild("version");
		// VersionListener receives the element's text only once the element ends.
		version.setEndTextElementListener(new VersionListener(theme));
		// The name and description are not taken from these elements; loadTheme sets them from
		// string resources afterwards.
		Element themeName = root.getChild("themeName");
		Element themeInfo = root.getChild("themeInfo");
		Element preview = root.getChild("preview");

		// A start listener sees only attributes, so preview data must sit in attributes; it fires
		// once per preview element.
		preview.setStartElementListener(new PreviewListener(theme));

		return root;
	}

	private static RootElement buildResourcesRoot(ThemeData theme) {

		// Children must sit directly under the root "resources" element; deeper nesting is not
		// matched.
		RootElement root = new RootElement("resources");
		Element version = root.getChild("version");

		// VersionLogListener is built without the theme, so this version is not handed to anything
		// that holds it.
		version.setEndTextElementListener(new VersionLogListener());
		Element iconback = root.getChild("iconback");
		// iconback, iconupon and scale, like item, are read from attributes when the element
		// starts.
		iconback.setStartElementListener(new IconBackListener(theme));
		Element iconupon = root.getChild("iconupon");
		iconupon.setStartElementListener(new IconUponListener(theme));
		Element scale = root.getChild("scale");
		scale.setStartElementListener(new ScaleListener(theme));

		Element item = root.getChild("item");
		item.setStartElementListener(new ComponentListener(theme));

		return root;
	}

	private static RootElement buildAppFuncRoot(ThemeData theme) {
		RootElement root = new RootElement("Theme");
		// ThemeStartListener and AppIconListener are built without the theme, unlike the Wallpaper
		// and Foldericon listeners.
		root.setStartElementListener(new ThemeStartListener());

		Element wallpaper = root.getChild("Wallpaper");
		wallpaper.setStartElementListener(new WallpaperListener(theme));

		Element foldericon = root.getChild("Foldericon");
		foldericon.setStartElementListener(new FoldericonListener(theme));

		// Folder and AllTabs are matched with no listener, so their content is ignored.
		Element folder = root.getChild("Folder");

		Element alltabs = root.getChild("AllTabs");

		Element appIcon = root.getChild("AppIcon");
		appIcon.setStartElementListener(new AppIconListener());

		return root;
	}

	// picks the version and author lines out of the theme info text
	private static boolean parseThemeInfo(String info, Resources resources,
			ThemeData theme) {
		// resources here is the launcher's, passed in by loadTheme, not the theme package's.
		if (info == null || resources == null) {
			return false;
		}

		if (theme == null) {
			return false;
		}

		try {
			boolean hasVersion = false;
			boolean hasAuthor = false;

			// A line matches when it contains the label text anywhere, so the wording of these two
			// launcher strings decides what is found.
			final String TypeVerstion = resources
					.getString(cn.belrotor.theme.ThemeIds.iconSizeMedium);
			final String TypeAuthor = resources
					.getString(cn.belrotor.theme.ThemeIds.iconSizeSmall);
			// Both labels are needed to look for version and author lines; without them nothing is
			// parsed.
			if (TypeVerstion == null || TypeAuthor == null) {
				return false;
			}

			// For example, with labels "Version:" and "Author:", the text
			// "Version:1.2\nAuthor:Ann" splits into two lines and yields version "1.2" and author
			// "Ann"; a \r before a newline would stay at the end of the value.
			String[] lines = info.split("\n");
			if (lines == null) {
				return false;
			}

			int len = lines.length;
			for (int index = 0; index < len; index++) {
				if (lines[index] == null) {
					continue;
				}

				// Stops at the first line after both fields are found, so later matches never
				// overwrite them.
				if (hasVersion && hasAuthor) {
					break;
				}

				// The first line containing the label wins, and one line holding both labels can
				// set both fields in the same pass.
				if (!hasVersion && lines[index].contains(TypeVerstion)) {
					try {
						// Keeps the text after the label's length, which assumes the label starts
						// the line; an empty remainder is stored as the version.
						theme.config.themeVersion = lines[index]
								.substring(TypeVerstion.length());

						hasVersion = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!hasAuthor && lines[index].contains(TypeAuthor)) {
					try {
						// Same prefix rule as the version: the text after the label's length is
						// kept.
						theme.config.authorName = lines[index]
								.substring(TypeAuthor.length());

						// A bare author label takes the next line as the name, for example
						// "Author:\nJane" gives "Jane".
						if ((theme.config.authorName == null || theme.config.authorName
								.equals("")) && index + 1 < len) {
							// The next line is taken whole, even if it is the version line, which
							// is still checked on the next pass.
							theme.config.authorName = lines[index + 1];
						}

						// Set even when the label ends the text and there is no next line, which
						// leaves an empty author.
						hasAuthor = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// True only when both fields were found; a partial match still leaves the found field
			// set.
			if (hasVersion && hasAuthor) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A missing label resource makes getString throw Resources.NotFoundException, which
			// ends here with false.
			e.printStackTrace();
			return false;
		}
	}

	private static RootElement buildDeskRoot(ThemeData theme) {
		RootElement root = new RootElement("Desk");
		root.setStartElementListener(new DeskListener(theme));

		return root;
	}

}
