/*
 * Fills themes with the current theme's icon names, then shows them in a four-column grid through
 * ThemeImageAdapter and ThemeItemClickListener, both built with this activity. The list is filled
 * before showGrid, so the adapter sees it complete.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import cn.belrotor.theme2.IconThemeManager;
import mobi.ralvoto.launcher6i.R;

/**
 * The designer's picker of an icon of the current theme: the icons the theme draws for apps; a
 * tap answers with the icon's name.
 */
public class IosLikeIconCurrentThemeActivity extends Activity {
    final ArrayList<String> themes = new ArrayList<String>();
    IconThemeManager themeManager;
    final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.designer_theme_icon);
        themeManager = IconThemeManager.getInstance(this);
        // The names are added into this activity's own list, which starts empty.
        themeManager.loadIconList(themes);
        IosLikeIconDesignerActivity.showGrid(this, new ThemeImageAdapter(this, this), new ThemeItemClickListener(this));
    }
}
