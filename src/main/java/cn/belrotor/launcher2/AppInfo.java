/*
 * Models one launcher entry: a MAIN/LAUNCHER intent aimed at a component, a display title, launch
 * statistics and a score used for ordering. The ResolveInfo constructor fills in the component,
 * the intent, the title (taken from IconCache) and whether the app is an unmodified system app.
 * The icon is fetched from IconCache by the stored intent on every call. Setters assign directly,
 * except setTitle, which ignores null or empty titles so that getTitle always has a non-null value
 * to convert.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.IconCache;

public class AppInfo
{
    /**
     * Intent defining the items
     */
    private Intent intent;

    private int position = -1;
    private CharSequence title = "";
    private long container = -1L;
    private ComponentName component;
    /**
     * Ordering weight read by ScoreComparator; ApplicationScoreParser sets it to 50 for system
     * apps and to configured values for listed packages.
     */
    private int score = 0;

    private long lastLaunchTime = 0;
    private int launchCount = 0;

    private boolean installed;
    private boolean systemApp;
    private boolean locked = false;

    public AppInfo() {}

    public AppInfo(final ResolveInfo info)
    {
        ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        this.component = componentName;
        this.container = -100L;
        setupIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A null or empty title from the cache leaves the title at its empty default.
        setTitle(IconCache.getInstance(null).getTitle(info));
        this.installed = false;

        //判断是否为系统应用
        int flags = info.activityInfo.applicationInfo.flags;
        // Only an app with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear counts as a system
        // app, so an updated system app is treated as non-system; for example, flags with both
        // bits set give systemApp false.
        if( (flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0 ) {
            this.systemApp = true;
        } else {
            this.systemApp = false;
        }
    }

    /**
     * Builds a fresh intent each time; setFlags replaces any earlier flags rather than adding to
     * them.
     */
    final void setupIntent(ComponentName component, int flags) {
        intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(component);
        intent.setFlags(flags);
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + this.getTitle() + ")";
    }

    /**
     * Looked up again on every call from the current intent, so after setIntent the icon follows
     * the new intent.
     */
    public Bitmap getIcon() {
        return IconCache.getInstance(null).getIcon(intent);
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }

    public ComponentName getComponent() {
        return this.component;
    }

    public int getLaunchCount() {
        return this.launchCount;
    }

    public void setLaunchCount(int launchCount)  {
        if (this.launchCount != launchCount) {
            this.launchCount = launchCount;
        }
    }

    public boolean isInstalled() {
        return this.installed;
    }

    public void setInstalled(boolean installed) {
        if (this.installed != installed) {
            this.installed = installed;
        }
    }

    public void setPosition(int position) {
       this.position = position;
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return this.score;
    }

    public boolean isSystemApp() {
        return this.systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        if ( this.systemApp != systemApp ) {
            this.systemApp = systemApp;
        }
    }

    public final void setTitle(CharSequence title) {
        if( title != null && title.length() != 0 ) {
            this.title = title;
        }
    }

    public String getTitle() {
        return this.title.toString();
    }

    public boolean isLocked() {
        return this.locked;
    }
}
