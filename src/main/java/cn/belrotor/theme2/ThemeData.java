/*
 * Collects everything read from a theme description: image slots, background paths, a map from
 * icon paths to components, wallpaper and preview paths, and a ThemeConfig. ThemeParser's
 * constructor takes references to these same collections and this config, so parsing fills this
 * object in place. validate then runs config.release and sets the valid flag. toString renders all
 * sections as indented text, or returns the word invalid until validation has succeeded.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeData {

    /**
     * Has 22 slots, which ThemeParser matches against the first 22 entries of
     * IconRenderer.iconNames; a slot with no img item stays null.
     */
    public String[] images;

    public List backgrounds;

    /**
     * Raw map from an item's path attribute to a List of ComponentName; items that repeat a path
     * share one list.
     */
    public HashMap icons;

    public ThemeConfig config;

    /**
     * These protected fields are still written by ThemeParser, which is in the same package.
     */
    protected List wallpapers;

    protected List previews;

    protected boolean valid;

    public ThemeData() {
        images = new String[22];
        backgrounds = new ArrayList();
        icons = new HashMap();
        config = new ThemeConfig();
        wallpapers = new ArrayList();
        previews = new ArrayList();
        valid = false;
    }

    /**
     * Since release always returns true, only a null config keeps valid false; nothing here ever
     * sets it back to false.
     */
    protected void validate() {
        boolean result = config != null;
        if (result) {
            result = config.release();
        }
        if (result) {
            valid = true;
        }
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // result also serves as the flag for the dump: it stays null only when valid, and then the
        // builder's text replaces it.
        String result = isValid() ? null : "invalid";
        if (result == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("config").append(":");
            // 1. config
            if (config.authorName != null) {
                // 1.1. author
                builder.append("\n  ").append("author");
                // The author block appears only when authorName is non-null; a missing description
                // is appended as the text null.
                builder.append("\n  ").append("  ").append("name").append("=").append(config.authorName);
                builder.append("\n  ").append("  ").append("description").append("=").append(config.authorDescription);
            }
            if (config.themeName != null) {
                // 1.2. theme
                builder.append("\n  ").append("theme");
                builder.append("\n  ").append("  ").append("name").append("=").append(config.themeName);
                builder.append("\n  ").append("  ").append("version").append("=").append(config.themeVersion);
                builder.append("\n  ").append("  ").append("description").append("=").append(config.themeDescription);
                builder.append("\n  ").append("  ").append("icon_need_bg").append("=").append(config.iconNeedBg);
                builder.append("\n  ").append("  ").append("icon_designer").append("=").append(config.iconDesigner);
            }
            // 1.3. appicon
            builder.append("\n  ").append("appicon");
            // Integer.toHexString drops leading zeros, so 0xffffffff prints as #ffffffff but
            // 0x0000ff00 prints as #ff00.
            builder.append("\n  ").append("  ").append("text_color").append("=").append("#").append(Integer.toHexString(config.textColor));
            builder.append("\n  ").append("  ").append("text_shadowColor").append("=").append("#").append(Integer.toHexString(config.textShadowColor));
            builder.append("\n  ").append("  ").append("text_shadowDx").append("=").append(Float.toString(config.textShadowDx));
            builder.append("\n  ").append("  ").append("text_shadowDy").append("=").append(Float.toString(config.textShadowDy));
            builder.append("\n  ").append("  ").append("text_shadowRadius").append("=").append(Float.toString(config.textShadowRadius));
            builder.append("\n  ").append("  ").append("click_color").append("=").append("#").append(Integer.toHexString(config.clickColor));
            int scaleMode = config.scaleMode;
            // Mode 0 prints nothing; any other value indexes ThemeDataLoader.SCALE_MODE_NAMES, and
            // scale_factor follows only for mode 4.
            if (scaleMode != 0) {
                builder.append("\n  ").append("  ").append("scale_mode").append("=").append(ThemeDataLoader.SCALE_MODE_NAMES[scaleMode]);
                if (scaleMode == 4) {
                    builder.append("\n  ").append("  ").append("scale_factor").append("=").append(config.scaleFactor);
                }
            }
            builder.append("\n  ").append("  ").append("margin_ratio").append("=").append(config.marginRatio);
            // 1.4. calendar
            builder.append("\n  ").append("calendar");
            builder.append("\n  ").append("  ").append("enabled").append("=").append(config.calendarEnabled);
            // The seven calendar values print only when the calendar is enabled.
            if (config.calendarEnabled) {
                builder.append("\n  ").append("  ").append("week_size").append("=").append(Float.toString(config.weekSize));
                builder.append("\n  ").append("  ").append("week_bottom").append("=").append(Float.toString(config.weekBottom));
                builder.append("\n  ").append("  ").append("week_color").append("=").append("#").append(Integer.toHexString(config.weekColor));
                builder.append("\n  ").append("  ").append("days_size").append("=").append(Float.toString(config.daysSize));
                builder.append("\n  ").append("  ").append("days_bottom").append("=").append(Float.toString(config.daysBottom));
                builder.append("\n  ").append("  ").append("days_color").append("=").append("#").append(Integer.toHexString(config.daysColor));
                builder.append("\n  ").append("  ").append("days_font").append("=").append(config.daysFont);
            }
            // 1.5. docker
            builder.append("\n  ").append("docker");
            builder.append("\n  ").append("  ").append("reflection").append("=").append(config.reflection);
            // 2. wallpaper
            builder.append("\n").append("wallpaper").append(":");
            // The lists are raw, so each element is cast to String here and is assumed to be one.
            for (Iterator it = wallpapers.iterator(); it.hasNext(); ) {
                builder.append("\n  ").append((String)it.next());
            }
            // 3. preview
            builder.append("\n").append("preview").append(":");
            for (Iterator it = previews.iterator(); it.hasNext(); ) {
                builder.append("\n  ").append((String)it.next());
            }
            // 4. img
            builder.append("\n").append("img").append(":");
            // Every one of the image slots prints, and empty ones print as the text null.
            for (int i = 0, n = images.length; i < n; i++) {
                builder.append("\n  ").append(images[i]);
            }
            // 5. bg
            builder.append("\n").append("bg").append(":");
            for (Iterator it = backgrounds.iterator(); it.hasNext(); ) {
                builder.append("\n  ").append((String)it.next());
            }
            // 6. icon
            builder.append("\n").append("icon").append("(").append(icons.size()).append(")").append(":");
            // HashMap iteration order is unspecified, so paths may print in any order; each path
            // is followed by its components in toShortString form, indented one level further.
            for (Iterator it = icons.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                builder.append("\n  ").append((String)entry.getKey());
                for (Iterator it2 = ((List)entry.getValue()).iterator(); it2.hasNext();) {
                    builder.append("\n  ").append("  ").append(((ComponentName)it2.next()).toShortString());
                }
            }
            result = builder.toString();
        }
        return result;
    }
}
