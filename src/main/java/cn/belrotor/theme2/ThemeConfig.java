/*
 * Holds one theme's settings: author and theme text, label text color and shadow, press color,
 * icon scaling and margins, calendar layout and dock reflection. ThemeParser writes the fields
 * from config attributes and passes each current value as the fallback, so the initializers below
 * are the values used when an attribute is absent. release completes a two-value scale region,
 * copyFrom copies every field, and resolveStrings rewrites the display strings through
 * IconRenderer.resolveReference.
 */
package cn.belrotor.theme2;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

public class ThemeConfig {

    public String themeId;

    public String authorName;

    public String authorDescription;

    public String themeName;

    public String themeVersion;

    public String themeDescription;

    public int textColor = 0xffffffff;

    public int textShadowColor = 0xff000000;

    public float textShadowDx = 0.0f;

    public float textShadowDy = 1.5f;

    public float textShadowRadius = 0.5f;

    public int clickColor = 0x80333333;

    /**
     * Index into ThemeDataLoader.SCALE_MODE_NAMES; ThemeData.toString omits the mode when it is 0
     * and prints scaleFactor only when it is 4.
     */
    public int scaleMode = 4;

    public float scaleFactor = 0.65f;

    /**
     * Null unless the appicon element has scale_region; the two-value form holds -100 in right and
     * bottom until release runs.
     */
    public RectF scaleRegion = EMPTY_REGION;

    public static final RectF EMPTY_REGION = null;

    public float iconScale = 1f;

    public float marginRatio = 0.05f;

    /**
     * Null unless the density-suffixed padding attribute parses; a two-value entry fills only left
     * and top and leaves right and bottom at 0.
     */
    public Rect padding = EMPTY_PADDING;

    public static final Rect EMPTY_PADDING = null;

    public boolean calendarEnabled = false;

    /**
     * These sizes and bottoms are stored as fractions: 10f/64f is 0.15625 and 52f/64f is 0.8125.
     */
    public float weekSize = 10f/64f;

    public float weekBottom = 16f/64f;

    public int weekColor = 0xffffffff;

    public float daysSize = 0.5f;

    public float daysBottom = 52f/64f;

    public int daysColor = 0xff333333;

    public String daysFont = "fonts/HelveticaNeueLTStd_Bd.otf";

    public boolean reflection = true;

    public int dockMode = 0;

    public boolean iconNeedBg = false;

    public boolean iconDesigner = false;

    public ThemeConfig() {}

    /**
     * Fields start at their defaults, so scaleRegion and padding are null when copyFrom compares
     * them with the source's.
     */
    public ThemeConfig(ThemeConfig config) {
        copyFrom(config);
    }

    /**
     * Completes a two-value scale_region: the parser stores -100 for right and bottom, so anything
     * below -1 marks them unset. With left 0.1, top 0.2 and scaleFactor 0.65, the result is right
     * 0.75, bottom 0.85. Always returns true.
     */
    public boolean release() {
        boolean result = true;
        RectF rf = scaleRegion;
        if (rf != null) {
            if (rf.right < -1f || rf.bottom < -1f) {
                rf.right = rf.left + scaleFactor;
                rf.bottom = rf.top + scaleFactor;
            }
        }
        return result;
    }

    public void copyFrom(ThemeConfig config) {
        this.textColor = config.textColor;

        this.textShadowColor = config.textShadowColor;

        this.textShadowDx = config.textShadowDx;

        this.textShadowDy = config.textShadowDy;

        this.textShadowRadius = config.textShadowRadius;

        this.clickColor = config.clickColor;

        this.scaleMode = config.scaleMode;

        this.scaleFactor = config.scaleFactor;

        // A new RectF is built only when the two references differ and the source has a region; a
        // null source region leaves the field null, and when both are the same object the field keeps it.
        if (config.scaleRegion != scaleRegion) {
            this.scaleRegion = config.scaleRegion == null ? null : new RectF(config.scaleRegion);
        }

        this.iconScale = config.iconScale;

        this.marginRatio = config.marginRatio;

        // This uses the same reference test as scaleRegion, so the copy gets its own Rect instead
        // of sharing the source's mutable one.
        if (config.padding != padding) {
            this.padding = new Rect(config.padding);
        }

        this.calendarEnabled = config.calendarEnabled;

        this.weekSize = config.weekSize;

        this.weekBottom = config.weekBottom;

        this.weekColor = config.weekColor;

        this.daysSize = config.daysSize;

        this.daysBottom = config.daysBottom;

        this.daysColor = config.daysColor;

        this.daysFont = config.daysFont;

        this.reflection = config.reflection;

        this.dockMode = config.dockMode;

        this.themeId = config.themeId;

        this.authorName = config.authorName;

        this.authorDescription = config.authorDescription;

        this.themeName = config.themeName;

        this.themeVersion = config.themeVersion;

        this.themeDescription = config.themeDescription;

        this.iconNeedBg = config.iconNeedBg;

        this.iconDesigner = config.iconDesigner;
    }

    /**
     * Only the author and theme name and description go through IconRenderer.resolveReference with
     * the given resources and package name; themeId and themeVersion stay as parsed.
     */
    public void resolveStrings(Resources resources, String packageName) {
        this.authorName = IconRenderer.resolveReference(this.authorName, resources, packageName);
        this.authorDescription = IconRenderer.resolveReference(this.authorDescription, resources, packageName);
        this.themeName = IconRenderer.resolveReference(this.themeName, resources, packageName);
        this.themeDescription = IconRenderer.resolveReference(this.themeDescription, resources, packageName);
    }
}
