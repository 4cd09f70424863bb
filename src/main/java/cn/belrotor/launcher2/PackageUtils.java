/*
 * Static helpers over PackageManager and ActivityManager: listing launcher activities (optionally
 * sorted by display name), listing installed applications, reading the version code and name of a
 * given package or of this app, and restarting a package. When a package is not found, the version
 * lookups print the stack trace and return their defaults, 0 and an empty string.
 */
package cn.belrotor.launcher2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageUtils
{
    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static List queryLauncherActivities(final Context context, final boolean sort)
    {
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List infos = pm.queryIntentActivities(intent, 0);

        if (sort)
        {
            // The comparator loads each activity's label through PackageManager, so sorting costs
            // more as the number of apps grows.
            Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
        }

        return infos;
    }

    public static List getInstalledApplications(final Context context)
    {
        PackageManager pm = context.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also includes packages that were uninstalled with their data
        // kept.
        List packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        // Callers always receive a list, never null.
        if( packages == null ) {
            packages = new ArrayList();
        }

        return packages;
    }

    public static List querySortedLauncherActivities(final Context context)
    {
        return queryLauncherActivities(context, true);
    }

    public static int getPackageVersionCode(final Context context, final String packageName)
    {
        // This value is returned unchanged when the lookup throws NameNotFoundException.
        int versionCode = 0;
        final PackageManager pm = context.getPackageManager();

        try
        {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getPackageVersionName(final Context context, final String packageName)
    {
        String versionName = "";
        final PackageManager pm = context.getPackageManager();

        try
        {
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getAppVersionCode(final Context context)
    {
        return getPackageVersionCode(context, context.getPackageName());
    }

    public static String getAppVersionName(final Context context)
    {
        return getPackageVersionName(context, context.getPackageName());
    }

    public static void restartApp(final Context context, final String packageName)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.restartPackage(packageName);
    }
}
