/*
 * Queries the package manager for home activities and for a preferred activity whose filter has
 * the home category. getPreferred feeds both getLaunchers, which marks the default row, and the
 * settings click handling. chooseLauncher only fires the home intent.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home apps and the one the home key opens by default (a preferred activity for the home
 * intent); with no default, the system asks which launcher to use.
 */
public class LauncherChooserHelper {
    final Settings settings;

    LauncherChooserHelper(Settings settings) {
        this.settings = settings;
    }

    static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** The default home activity, or null when there is none. */
    static ComponentName getPreferred(Context context) {
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        context.getPackageManager().getPreferredActivities(filters, activities, null);
        // getPreferredActivities fills both lists in parallel, so filters at index i belongs to
        // activities at index i; the first filter with the home category wins.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** One row per home app, under the keys of ClearPreferredLauncher.columnKeys. */
    static List getLaunchers(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName preferred = getPreferred(context);
        List rows = new ArrayList();
        for (ResolveInfo info : pm.queryIntentActivities(homeIntent(), 0)) {
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            HashMap<String, Object> row = new HashMap<String, Object>();
            // The icon is a resource URI in the home app's own package; getIconResource gives 0
            // when the activity has no icon.
            row.put("icon", "android.resource://" + cn.getPackageName() + "/" + info.getIconResource());
            row.put("label", String.valueOf(info.loadLabel(pm)));
            // ComponentName.equals(null) is false, so with no default every row is false.
            row.put("default", cn.equals(preferred));
            row.put("pkgname", cn.getPackageName());
            row.put("clssname", cn.getClassName());
            rows.add(row);
        }
        return rows;
    }

    /** The home intent: with no default launcher, the system asks which one opens. */
    void chooseLauncher() {
        settings.startActivity(homeIntent());
    }
}
