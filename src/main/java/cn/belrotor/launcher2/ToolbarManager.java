package cn.belrotor.launcher2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Labels of the dock's items.
 */
public class ToolbarManager {

    /**
     * The label of the activity the item's intent opens, or null when none resolves.
     */
    public static String getShortcutLabel(LauncherApplication app, DockbarItemInfo item) {
        Intent intent = item.getIntent();
        if (intent == null) {
            return null;
        }
        PackageManager pm = app.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return info != null ? info.loadLabel(pm).toString() : null;
    }
}
