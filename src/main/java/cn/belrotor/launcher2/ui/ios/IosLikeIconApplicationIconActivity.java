/*
 * Lists every activity that answers MAIN with LAUNCHER and reads the theme's icon size. Both are
 * kept in fields for AppIconAdapter and AppIconItemClickListener, which are built with this
 * activity. The fields are set before showGrid attaches the adapter, so the grid never sees them
 * empty. resultIntent is the intent a tap fills for the designer.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import cn.belrotor.theme2.IconMetrics;
import cn.belrotor.theme2.IconThemeManager;
import mobi.ralvoto.launcher6i.R;

/**
 * The designer's picker of another app's icon: the launchable apps' icons at the theme's icon
 * size; a tap answers with the app's component.
 */
public class IosLikeIconApplicationIconActivity extends Activity {
    List<ResolveInfo> apps;
    PackageManager packageManager;
    IconMetrics iconSize;
    final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.designer_application_icon);
        packageManager = getPackageManager();
        apps = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        iconSize = IconThemeManager.getInstance(this).getSizeInfo();
        IosLikeIconDesignerActivity.showGrid(this, new AppIconAdapter(this, this), new AppIconItemClickListener(this));
    }
}
