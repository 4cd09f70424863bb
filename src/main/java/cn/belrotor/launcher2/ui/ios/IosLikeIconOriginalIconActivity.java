/*
 * Reuses the whole designer with withBackgrounds false. initViews therefore builds only two picker
 * rows and no scope group, and currentScope stays as read from the intent, APPLY_CURRENT when
 * absent.
 */
package cn.belrotor.launcher2.ui.ios;

/**
 * The original-icon screen, opened from an icon's menu with the item as the Parcelable extra
 * "icon_shortcut_info" (request 13) when icon effects are off: the designer without backgrounds
 * and scopes, which gives the icon another app's icon or one of the theme, or its own again.
 */
public class IosLikeIconOriginalIconActivity extends IosLikeIconDesignerActivity {
    @Override
    boolean withBackgrounds() {
        return false;
    }
}
