/*
 * Subclass of ThemeIconLoader whose constructor passes 1 upward and then sets mLoadFlags to 4.
 */
package cn.belrotor.theme2;

import android.content.Context;

public class ThemeView extends ThemeIconLoader {

    protected ThemeView(IconThemeManager manager, Context resourceContext,
        String themePackageName) {
        super(manager, resourceContext, themePackageName, 1);
        mLoadFlags = 4;
    }
}
