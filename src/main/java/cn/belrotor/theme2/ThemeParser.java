/*
 * Builds a ThemeData from a theme XML document as a SAX handler, writing straight into the data's
 * array, lists, map and config, whose references the constructor captures. Element depth decides
 * what each element means: the root is depth 1, its children at depth 2 select the current section
 * by name, depth-3 elements are entries of that section, and depth-4 elements are components of an
 * icon item. startElement reads attributes for img items, icon items and config elements,
 * characters stores the text of img, bg, wallpaper and preview entries, and endElement closes icon
 * items. startDocument must run before the first element so that the root counts as depth 1.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ThemeParser extends DefaultHandler {
    /**
     * Section codes; section keeps the last code chosen at depth 2 until another depth-2 element
     * with a known name replaces it.
     */
    private static final int SEC_UNKNOWN = -1;
    private static final int SEC_INFO = 0;
    private static final int SEC_IMG = 1;
    private static final int SEC_BG = 2;
    private static final int SEC_ICON = 3;
    private static final int SEC_CONFIG = 4;
    private static final int SEC_WALLPAPER = 5;
    private static final int SEC_PREVIEW = 6;

    private List backgrounds;
    private String[] images;
    private HashMap iconMap;
    private List currentIcons;
    private ThemeConfig config;
    private List previews;
    private List wallpapers;

    private int section = SEC_UNKNOWN;
    private int depth = -1;
    /**
     * Image slot of the img item being read, or -1 when its text is to be ignored.
     */
    private int currentIndex = -1;
    /**
     * scale_factor of the current img item, held from startElement until characters sees the
     * item's text; -1 or less means none.
     */
    private float pendingScale = -1;

    public ThemeParser(ThemeData data) {
        backgrounds = data.backgrounds;
        images = data.images;
        iconMap = data.icons;
        config = data.config;
        previews = data.previews;
        wallpapers = data.wallpapers;
    }

    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) {
        // Incremented before any test, so the element being opened has the depth used below;
        // endElement decrements first to match.
        depth++;
        if (depth == 1) {
            return;
        } else if (depth == 2) {
            if ("info".equals(localName)) {
                section = SEC_INFO;
                return;
            }
            if ("img".equals(localName)) {
                section = SEC_IMG;
                return;
            }
            if ("bg".equals(localName)) {
                section = SEC_BG;
                return;
            }
            if ("icon".equals(localName)) {
                section = SEC_ICON;
                return;
            }
            if ("config".equals(localName)) {
                section = SEC_CONFIG;
                return;
            }
            if ("wallpaper".equals(localName)) {
                section = SEC_WALLPAPER;
                return;
            }
            if ("preview".equals(localName)) {
                section = SEC_PREVIEW;
                return;
            }
        }
        switch (section) {
        case SEC_IMG:
            if (depth == 3) {
                if ("item".equals(localName)) {
                    String name = attributes.getValue("name");
                    currentIndex = -1;
                    String[] names = IconRenderer.iconNames;
                    // Compares against the first 22 names only, matching the 22 image slots; a
                    // missing name attribute matches none and leaves the index at -1. For
                    // instance, an item whose name equals iconNames[9] selects slot 9.
                    for (int i = 0, n = 22; i < n; i++) {
                        if (names[i].equals(name)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    if (currentIndex != -1) {
                        // Kept until the text arrives; only slot 9 uses it, as iconScale.
                        pendingScale = getFloat(attributes, "scale_factor", -1);
                    }
                } else {
                    // Any other depth-3 element clears the slot, so its text is dropped.
                    currentIndex = -1;
                }
            }
            break;
        case SEC_ICON:
            if (depth != 3) {
                // Component elements at depth 4 are kept only inside a recognised item; the name
                // attribute goes through ComponentName.unflattenFromString, which reads the
                // package/class form.
                if (depth == 4 && currentIcons != null) {
                    String component = attributes.getValue("name");
                    currentIcons.add(ComponentName.unflattenFromString(component));
                }
            } else {
                if ("item".equals(localName)) {
                    String path = attributes.getValue("path");
                    // Reusing an existing list merges items that repeat a path; the put is
                    // harmless when the list is already stored.
                    currentIcons = (List)iconMap.get(path);
                    if (currentIcons == null) {
                        currentIcons = new ArrayList();
                    }
                    iconMap.put(path, currentIcons);
                } else {
                    // A non-item element at depth 3 clears the list, so its depth-4 children are
                    // skipped.
                    currentIcons = null;
                }
            }
            break;
        case SEC_CONFIG:
            if (depth == 3) {
                if ("author".equals(localName)) {
                    // Attributes read with getValue replace the field outright and become null
                    // when absent; the typed helpers fall back to the field's current value
                    // instead.
                    config.authorName = attributes.getValue("name");
                    config.authorDescription = attributes.getValue("description");
                } else
                if ("theme".equals(localName)) {
                    config.themeName = attributes.getValue("name");
                    config.themeVersion = attributes.getValue("version");
                    config.themeDescription = attributes.getValue("description");
                    config.iconNeedBg = getBoolean(attributes, "icon_need_bg", config.iconNeedBg);
                    config.iconDesigner = getBoolean(attributes, "icon_designer", config.iconDesigner);
                } else
                if ("appicon".equals(localName)) {
                    config.textColor = getColor(attributes, "text_color", config.textColor);
                    config.textShadowColor = getColor(attributes, "text_shadowColor", config.textShadowColor);
                    config.textShadowDx = getFloat(attributes, "text_shadowDx", config.textShadowDx);
                    config.textShadowDy = getFloat(attributes, "text_shadowDy", config.textShadowDy);
                    config.textShadowRadius = getFloat(attributes, "text_shadowRadius", config.textShadowRadius);
                    config.clickColor = getColor(attributes, "click_color", config.clickColor);
                    String scale = attributes.getValue("scale_mode");
                    if (scale != null) {
                        final String[] modeNames = ThemeDataLoader.SCALE_MODE_NAMES;
                        // Searches from the last name down to index 1; when nothing matches, the
                        // pre-decrement ends the loop at 0, so an unknown name gives mode 0 and
                        // index 0 is never compared. With five names and "x", indexes 4, 3, 2 and
                        // 1 are tried, then 0 is stored.
                        int index = modeNames.length;
                        while (--index > 0) {
                            if (scale.equals(modeNames[index])) {
                                break;
                            }
                        }
                        config.scaleMode = index;
                    }
                    config.scaleFactor = getFloat(attributes, "scale_factor",config.scaleFactor);
                    // Replaced on every appicon element, so it becomes null when scale_region is
                    // absent.
                    config.scaleRegion = getRectF(attributes, "scale_region");
                    config.marginRatio = getFloat(attributes, "margin_ratio", config.marginRatio);
                    // The attribute read is "padding" joined with the suffix returned by
                    // IconThemeManager.getDensitySuffix(), not plain padding.
                    config.padding = getRect(attributes, "padding".concat(IconThemeManager.getDensitySuffix()));
                } else
                if ("calendar".equals(localName)) {
                    config.calendarEnabled = getBoolean(attributes, "enabled", config.calendarEnabled);
                    config.weekSize = getFloat(attributes, "week_size", config.weekSize);
                    config.weekBottom = getFloat(attributes, "week_bottom", config.weekBottom);
                    config.weekColor = getColor(attributes, "week_color", config.weekColor);
                    config.daysSize = getFloat(attributes, "days_size", config.daysSize);
                    config.daysBottom = getFloat(attributes, "days_bottom", config.daysBottom);
                    config.daysColor = getColor(attributes, "days_color", config.daysColor);
                    config.daysFont = attributes.getValue("days_font");
                } else
                if ("docker".equals(localName)) {
                    config.reflection = getBoolean(attributes, "reflection", config.reflection);
                }
            }
            break;
        }
    }

    @Override
    public void endElement (String uri, String localName, String qName) {
        // After the decrement, depth is the parent's, so depth 2 here means that an icon item at
        // depth 3 has just closed.
        depth--;
        switch (section) {
        case SEC_ICON:
            if (depth == 2) {
                currentIcons = null;
            }
            break;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // Text is taken only at depth 3, that is, directly inside an entry; whitespace between
        // entries arrives at depth 2 and is ignored.
        switch (section) {
        case SEC_IMG:
            if (depth == 3) {
                if (currentIndex != -1) {
                    String path = new String(ch, start, length);
                    images[currentIndex] = path;
                    // The held scale is applied only to slot 9, as iconScale, and is then cleared
                    // whether or not the slot matched.
                    if (pendingScale > 0) {
                        if (currentIndex == 9) {
                            config.iconScale = pendingScale;
                        }
                        pendingScale = -1;
                    }
                }
            }
            break;
        case SEC_BG:
            if (depth == 3) {
                // The element name is not checked: the text of any depth-3 element in the bg
                // section becomes a background path.
                String bgPath = new String(ch, start, length);
                backgrounds.add(bgPath);
            }
            break;
        case SEC_WALLPAPER:
            if (depth == 3) {
                String wallpaper = new String(ch, start, length);
                wallpapers.add(wallpaper);
            }
            break;
        case SEC_PREVIEW:
            if (depth == 3) {
                String preview = new String(ch, start, length);
                previews.add(preview);
            }
            break;
        }
    }

    @Override
    public void startDocument(){
        // Resetting here makes the root element depth 1 once startElement increments; section and
        // the other item state are not reset.
        depth = 0;
    }

    @Override
    public void endDocument(){

    }

    /**
     * Color.parseColor takes forms such as #RRGGBB and #AARRGGBB, so "#ff0000" yields 0xffff0000;
     * text it rejects throws IllegalArgumentException and the default is returned.
     */
    private int getColor(Attributes attrs, String name, int defValue){
        String colorValue = attrs.getValue(name);
        if (colorValue != null) {
            try {
                return Color.parseColor(colorValue);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return defValue;
    }

    private boolean getBoolean(Attributes attrs, String name, boolean defValue){
        String value = attrs.getValue(name);
        if (value != null) {
            // Only "true", in any letter case, gives true; any other present value gives false
            // rather than the default.
            return Boolean.parseBoolean(value);
        } else {
            return defValue;
        }
    }

    private float getFloat(Attributes attrs, String name, float defValue){
        String value = attrs.getValue(name);
        if (value != null) {
            // NumberFormatException extends IllegalArgumentException, so malformed text such as
            // "abc" returns the default.
            try {
                return Float.parseFloat(value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    private Rect getRect(Attributes attrs, String name){
        String value = attrs.getValue(name);
        Rect r = null;
        if (value != null) {
            // Integer.parseInt does not trim, so "4, 4" throws and yields null, while "4,4" gives
            // a Rect of 4, 4, 0, 0; counts other than two or four also yield null.
            String[] vals = value.split(",");
            try {
                if (vals.length == 2) {
                    r = new Rect(
                            Integer.parseInt(vals[0]),
                            Integer.parseInt(vals[1]), 0, 0);
                } else if (vals.length == 4) {
                    r = new Rect(
                            Integer.parseInt(vals[0]),
                            Integer.parseInt(vals[1]),
                            Integer.parseInt(vals[2]),
                            Integer.parseInt(vals[3]));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    private RectF getRectF(Attributes attrs, String name){
        String value = attrs.getValue(name);
        RectF r = null;
        if (value != null) {
            String[] vals = value.split(",");
            try {
                if (vals.length == 2) {
                    // The -100 right and bottom mark the region as two-value for
                    // ThemeConfig.release, which fills them from scaleFactor; "0.1,0.2" gives 0.1,
                    // 0.2, -100, -100.
                    r = new RectF(
                            Float.parseFloat(vals[0]),
                            Float.parseFloat(vals[1]), -100, -100);
                } else if (vals.length == 4) {
                    r = new RectF(
                            Float.parseFloat(vals[0]),
                            Float.parseFloat(vals[1]),
                            Float.parseFloat(vals[2]),
                            Float.parseFloat(vals[3]));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
