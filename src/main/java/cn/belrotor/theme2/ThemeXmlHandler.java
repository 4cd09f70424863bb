/*
 * Turns theme.xml text content into entries of a ThemeData, whose collections and config it shares
 * through references taken in the constructor. startElement tracks nesting depth and, at depth 2,
 * picks a numbered section from the tag name. characters then handles the text of depth-3 elements
 * according to that section, turning names that exist as drawables in the theme package into
 * "@drawable/" references. endElement lowers the depth and clears the current element, so text
 * following a child's end tag falls outside every depth-3 check.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ThemeXmlHandler extends DefaultHandler {

	private String resPackage;

	private Resources resources;

	private ThemeConfig themeInfo;

	/**
	 * The value is -1 for no section or an unsupported one. Values 0 to 7 match the depth-2 tags
	 * tested in startElement, and the section stays set for all deeper elements.
	 */
	private int section = -1;
	/**
	 * Set to 0 by startDocument, so the root element is depth 1 and its direct children are depth
	 * 2.
	 */
	private int depth = -1;
	/**
	 * Holds the tag of the most recently started element, or null after any end tag.
	 */
	private String currentElement;

	private String packageName;

	/**
	 * Set together with packageName by an app_icon item at depth 3, and both are cleared by any
	 * other depth-3 tag there.
	 */
	private String activityName;

	public List wallpapers;

	private String[] iconSlots;

	private List iconBacks;

	/**
	 * Maps a dockbar child tag name to its drawable reference.
	 */
	public HashMap elementDrawables;

	/**
	 * Maps a navigation child tag name to its drawable reference.
	 */
	public HashMap elementBackgrounds;

	private HashMap componentMap;

	public ThemeXmlHandler(String resPackage, Resources resources, ThemeData theme) {
		this.resPackage = resPackage;
		this.resources = resources;
		this.themeInfo = theme.config;
		this.wallpapers = theme.wallpapers;
		this.iconSlots = theme.images;
		this.iconBacks = theme.backgrounds;
		this.componentMap = theme.icons;
		// Needs resources and resPackage assigned above. It presets slot 20 before any parsing
		// happens.
		if (hasDrawable("theme_thumb")) {
			this.iconSlots[20] = "@drawable/theme_thumb";
		}
		elementDrawables = new HashMap();
		elementBackgrounds = new HashMap();
	}

	private boolean hasDrawable(String name) {
		return resources.getIdentifier(name, "drawable", resPackage) != 0;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		switch (section) {
		case 0: // app_icon
			// The package comes from the enclosing item's attributes. For example, <item
			// package="p" activity="a">icon</item> with an icon drawable adds ComponentName(p, a)
			// under @drawable/icon.
			if (depth == 3 && packageName != null) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					List components = (List) componentMap.get(drawable);
					if (components == null) {
						components = new ArrayList();
						componentMap.put(drawable, components);
					}
					components.add(new ComponentName(packageName, activityName));
				}
			}
			break;

		case 1: // wallpaper
			if (depth == 3) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					wallpapers.add(drawable);
				}
			}
			break;

		case 2: // icon_bg
			if (depth == 3) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					iconBacks.add(drawable);
				}
			}
			break;

		case 4: // dockbar
			if (depth == 3) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					String element = currentElement;
					elementDrawables.put(element, drawable);
					// The background child also fills slot 19 in addition to its map entry.
					if ("background".equals(element)) {
						iconSlots[19] = drawable;
					}
				}
			}
			break;

		case 5: // navigation
			if (depth == 3) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					elementBackgrounds.put(currentElement, drawable);
				}
			}
			break;

		case 6: // folder
			if (depth == 3) {
				String name = new String(ch, start, length);
				if (hasDrawable(name)) {
					String drawable = "@drawable/" + name;
					String element = currentElement;
					// Only the background child is used, and it writes slot 3, the same slot
					// FoldericonListener writes.
					if ("background".equals(element)) {
						iconSlots[3] = drawable;
					}
				}
			}
			break;

		case 7: // config
			if (depth == 3) {
				// Text "0" turns reflection on; any other text, including "0" with surrounding
				// whitespace, turns it off.
				if ("dock_invert".equals(currentElement)) {
					String text = new String(ch, start, length);
					themeInfo.reflection = "0".equals(text);
				} else if ("Eicon_label_shade".equals(currentElement)) {

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		--depth;
		currentElement = null;
	}

	@Override
	public void startDocument() {
		depth = 0;
	}

	@Override
	public void startElement(String uri, String tag, String name,
			Attributes attributes) {
		++depth;

		if (depth == 1) {
			// The root tag name is compared, but any name is accepted and parsing goes on.
			if (!"qqlauncher".equals(tag)) {
			}
		} else if (depth == 2) {
			// Each depth-2 tag starts a new section. icon_shade gets section 3, which characters
			// has no case for, so its text is ignored.
			if ("app_icon".equals(tag))
				section = 0;
			else if ("wallpaper".equals(tag))
				section = 1;
			else if ("icon_bg".equals(tag))
				section = 2;
			else if ("icon_shade".equals(tag))
				section = 3;
			else if ("dockbar".equals(tag))
				section = 4;
			else if ("navigation".equals(tag))
				section = 5;
			else if ("folder".equals(tag))
				section = 6;
			else if ("config".equals(tag))
				section = 7;
			else {
				Log.e(ThemeDrawableLoader.TAG, "NOT support Element = " + tag);
				// An unsupported tag sets -1 so that the text of its children is ignored.
				section = -1;
			}
		} else {
			switch (section) {
			case 0: // app_icon
				if (depth == 3) {
					if ("item".equals(tag)) {
						packageName = attributes.getValue("package");
						activityName = attributes.getValue("activity");
					} else {
						packageName = activityName = null;
					}
				}
				break;

			case 1: // wallpaper
				if (depth == 3) {
					if ("item".equals(tag)) {
					}
				}
				break;

			default:
				break;
			}
		}

		// Assigned last, so characters sees the tag whose text follows.
		currentElement = tag;
	}
}
