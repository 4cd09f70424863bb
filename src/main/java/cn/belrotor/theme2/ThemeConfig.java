package cn.belrotor.theme2;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Theme settings with defaults used when the theme XML leaves an attribute out; parsing overwrites
 * fields in place.
 */
public class ThemeConfig {

    public String mThemeId;

    public String mAuthorName;

    public String mAuthorDescription;

    public String mThemeName;

    public String mThemeVersion;

    public String mThemeDescription;

    public int mTextColor = 0xffffffff;

    public int mTextShadowColor = 0xff000000;

    public float mTextShadowDx = 0.0f;

    public float mTextShadowDy = 1.5f;

    public float mTextShadowRadius = 0.5f;

    public int mClickColor = 0x80333333;

    public int mScaleMode = 4;

    public float mScaleFactor = 0.65f;

    /**
     * Null means no scale region was given; copyFrom and release both test against null.
     */
    public RectF mScaleRegion = EMPTY_REGION;

    public static final RectF EMPTY_REGION = null;

    public float mIconScale = 1f;

    public float mMarginRatio = 0.05f;

    /**
     * Null means no padding was given; copyFrom compares against it by reference.
     */
    public Rect mPadding = EMPTY_PADDING;

    public static final Rect EMPTY_PADDING = null;

    public boolean mCalendarEnabled = false;

    public float mWeekSize = 10f/64f;

    public float mWeekBottom = 16f/64f;

    public int mWeekColor = 0xffffffff;

    public float mDaysSize = 0.5f;

    public float mDaysBottom = 52f/64f;

    public int mDaysColor = 0xff333333;

    public String mDaysFont = "fonts/HelveticaNeueLTStd_Bd.otf";

    public boolean mReflection = true;

    public int mDockMode = 0;

    public boolean mIconNeedBg = false;

    public boolean mIconDesigner = false;

    public ThemeConfig() {}

    public ThemeConfig(ThemeConfig config) {
        copyFrom(config);
    }

    /**
     * Completes a two-value scale_region: the parser stores -100 for right and bottom, so anything
     * below -1 marks them unset. With left 0.1, top 0.2 and mScaleFactor 0.65, the result is right
     * 0.75, bottom 0.85. Always returns true.
     */
    public boolean release() {
        boolean result = true;
        RectF rf = mScaleRegion;
        if (rf != null) {
            if (rf.right < -1f || rf.bottom < -1f) {
                rf.right = rf.left + mScaleFactor;
                rf.bottom = rf.top + mScaleFactor;
            }
        }
        return result;
    }

    /**
     * Copies every field. The region and padding get fresh objects, so later edits to this config
     * do not reach the source config.
     */
    public void copyFrom(ThemeConfig config) {
        this.mTextColor = config.mTextColor;

        this.mTextShadowColor = config.mTextShadowColor;

        this.mTextShadowDx = config.mTextShadowDx;

        this.mTextShadowDy = config.mTextShadowDy;

        this.mTextShadowRadius = config.mTextShadowRadius;

        this.mClickColor = config.mClickColor;

        this.mScaleMode = config.mScaleMode;

        this.mScaleFactor = config.mScaleFactor;

        // A new RectF is built only when the two references differ; when both are the same object,
        // including both null, the field keeps that object.
        if (config.mScaleRegion != mScaleRegion) {
            this.mScaleRegion = new RectF(config.mScaleRegion);
        }

        this.mIconScale = config.mIconScale;

        this.mMarginRatio = config.mMarginRatio;

        // Same reference test as the scale region, applied to the padding Rect.
        if (config.mPadding != mPadding) {
            this.mPadding = new Rect(config.mPadding);
        }

        this.mCalendarEnabled = config.mCalendarEnabled;

        this.mWeekSize = config.mWeekSize;

        this.mWeekBottom = config.mWeekBottom;

        this.mWeekColor = config.mWeekColor;

        this.mDaysSize = config.mDaysSize;

        this.mDaysBottom = config.mDaysBottom;

        this.mDaysColor = config.mDaysColor;

        this.mDaysFont = config.mDaysFont;

        this.mReflection = config.mReflection;

        this.mDockMode = config.mDockMode;

        this.mThemeId = config.mThemeId;

        this.mAuthorName = config.mAuthorName;

        this.mAuthorDescription = config.mAuthorDescription;

        this.mThemeName = config.mThemeName;

        this.mThemeVersion = config.mThemeVersion;

        this.mThemeDescription = config.mThemeDescription;

        this.mIconNeedBg = config.mIconNeedBg;

        this.mIconDesigner = config.mIconDesigner;
    }

    /**
     * Replaces the author and theme text fields with their resolved resource values from the theme
     * package.
     */
    public void resolveStrings(Resources resources, String packageName) {
        this.mAuthorName = IconRenderer.resolveReference(this.mAuthorName, resources, packageName);
        this.mAuthorDescription = IconRenderer.resolveReference(this.mAuthorDescription, resources, packageName);
        this.mThemeName = IconRenderer.resolveReference(this.mThemeName, resources, packageName);
        this.mThemeDescription = IconRenderer.resolveReference(this.mThemeDescription, resources, packageName);
    }
}
