/*
 * Process-wide singleton built in onCreate. It records build details, creates the db helper and
 * model, registers a content observer and a package and connectivity receiver, starts
 * LauncherService, and starts the init thread that runs initialize(). Code that needs the saved
 * theme in force must call waitForInitialize() first. Icon requests go through the theme manager
 * and fall back to package icons or the caller's fallback, and decorated icons are kept by key.
 * onServicesStopped undoes the observer and receiver registration, once.
 */
package cn.belrotor.launcher2;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseApp;
import cn.belrotor.launcher2.apkinstaller.ApkInstallReceiver;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.HiddenApiHelper;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.StoragePaths;
import cn.belrotor.lib.CrashHandler;
import cn.belrotor.theme.manager.appinfo.ThemePrefs;
import cn.belrotor.theme2.IconThemeManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.launcher6i.R;

/**
 * The process singleton: it holds the launcher it serves, the icon cache, the db helper, the
 * theme manager and the storage paths, and registers the licence task's shutdown callback.
 */
public class LauncherApplication extends MultiLanguageBaseApp {

    /**
     * Set in onCreate, so getInstance and the static getters that use it see null before the
     * application is created.
     */
    private static LauncherApplication instance;

    /** Build details written into crash reports; never null, Properties refuses null values. */
    public static String builder = "";
    /**
     * The package's lastUpdateTime in milliseconds, as text; it stays empty when the package
     * lookup fails.
     */
    public static String buildTime = "";
    /** A build with a tag keeps its backups apart from the standard build's. */
    public static boolean isStandardBuild = true;
    /**
     * Read from a string resource in onCreate.
     */
    public static String buildTag = "";

    /** Custom desktop icons are scaled to the launcher icon width instead of themed. */
    public static boolean scaleCustomIcons = false;
    /**
     * Read by the static getters; nothing in this class writes these flags.
     */
    static boolean iconCacheEnabled = true;
    static boolean iconEffectEnabled = true;
    static boolean syncEnabled = true;
    static boolean systemIconMode = false;

    /** Set while the loader fills the workspace, cleared by ClearFlagRunnable. */
    public boolean loadingFlag;
    /** The pending alarm that starts UDAlarmSubmitService; null when none was scheduled. */
    PendingIntent alarmSubmitter;

    /**
     * Weak, so the application, which lives as long as the process, does not keep a finished
     * Launcher alive; getLauncher gives null once it is collected.
     */
    private WeakReference<Launcher> launcherRef;
    private LauncherModel model;
    private LauncherDbHelper dbHelper;
    private ApkInstallReceiver apkInstallReceiver;
    private ApplicationHandler handler;
    private SettingsObserver settingsObserver;
    /** The init thread, which puts the saved theme in force. */
    private Thread initThread;
    /** Set by initialize() when a saved theme change still has the old theme's icons cached. */
    volatile boolean themeChanged;
    /** Decorated icons by intent hash, shared by items with equal intents. */
    private final HashMap<Integer, Bitmap> decoratedIcons = new HashMap<Integer, Bitmap>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the later steps, so any of them that call getInstance() or the static
        // storage getters already find this object.
        instance = this;
        HiddenApiHelper.initReflection();
        CrashHandler.getInstance().init(this);
        buildTag = getString(R.string.build_tag);
        // Example: an empty tag gives the standard build; a tag of any length clears
        // isStandardBuild.
        isStandardBuild = buildTag.length() == 0;
        builder = getString(R.string.build_builder);
        try {
            buildTime = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
        }

        dbHelper = new LauncherDbHelper(this);
        model = new LauncherModel(this, IconCache.getInstance(this));

        handler = new ApplicationHandler(this, new UpdateMessageHandler(this));
        settingsObserver = new SettingsObserver(this, handler);
        // With notifyForDescendants true, changes to any URI under FavoritesUris.notifyUri also
        // reach the observer.
        getContentResolver().registerContentObserver(FavoritesUris.notifyUri, true, settingsObserver);

        apkInstallReceiver = new ApkInstallReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter without that scheme would not
        // match them.
        filter.addDataScheme("package");
        registerReceiver(apkInstallReceiver, filter);
        // Connectivity broadcasts carry no data, so they need their own filter; one
        // unregisterReceiver call in onServicesStopped removes both registrations.
        registerReceiver(apkInstallReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The licence task stops the services and this process when it finishes unlicensed.
        TaskManager taskManager = TaskManager.getInstance(this);
        taskManager.addCallback(new ServiceShutdownCallback(this));
        taskManager.checkConnectivity();

        startService(new Intent(this, LauncherService.class));
        // waitForInitialize joins this thread, so it must be created and started here before
        // anyone waits on it.
        initThread = new Thread(new ApplicationInitTask(this), "launcher-init");
        initThread.start();
    }

    /** Off the main thread: the theme engine loads its default theme, then the saved one. */
    void initialize() {
        // themeChanged is volatile, so this write on the init thread reaches other threads without
        // locking.
        themeChanged = ThemePrefs.loadCurrentTheme(this, getIconThemeManager(), getPackageName());
    }

    /** Waits until initialize() has put the saved theme in force. */
    void waitForInitialize() {
        try {
            // join returns at once if the thread has already finished. An interrupt ends the wait
            // early and is not passed on, so the caller then returns without the theme necessarily
            // in force.
            initThread.join();
        } catch (InterruptedException e) {
        }
    }

    /** Config codes 1 and 2: the custom and tool items are rebuilt from the new config. */
    void onConfigUpdated() {
        ShortcutRegistry.clearCaches();
    }

    /**
     * Last step of the licence shutdown callback: the launcher closes. The process ends in TaskUI,
     * once the refusal it shows is closed. The refusal's button and its 5-second timer may each
     * end the task, so a second call finds nothing left to stop.
     */
    void onServicesStopped() {
        // settingsObserver is cleared below and serves as the marker that teardown has run. A
        // second call stops here instead of unregistering again, which would throw
        // IllegalArgumentException for the receiver.
        if (settingsObserver == null) {
            return;
        }
        getContentResolver().unregisterContentObserver(settingsObserver);
        settingsObserver = null;
        unregisterReceiver(apkInstallReceiver);
        // Only a weak reference is kept, so the launcher may already be gone.
        Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.finish();
        }
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    public static StoragePaths getStoragePaths() {
        return StoragePaths.getInstance(instance);
    }

    /**
     * getStorageDir and getStoragePath both resolve the same path for the type through the shared
     * StoragePaths instance.
     */
    public String getStorageDir(int type) {
        return getStoragePaths().getPathForType(type);
    }

    public String getStoragePath(int type) {
        return getStoragePaths().getPathForType(type);
    }

    /**
     * 3 toasts before the launcher restarts; 2 opens ExceptionActivity, which asks while its
     * "excep_prompt" box stays checked.
     */
    public static int getExceptionAction() {
        // "excep_prompt" is read from the private "settings" preferences with a default of true,
        // so a fresh install gets action 2.
        return instance.getSharedPreferences("settings", MODE_PRIVATE).getBoolean("excep_prompt", true) ? 2 : 3;
    }

    public static boolean isIconCacheEnabled() {
        return iconCacheEnabled;
    }

    public static boolean isIconEffectEnabled() {
        return iconEffectEnabled;
    }

    public static boolean isSyncEnabled() {
        return syncEnabled;
    }

    public static boolean isSystemIconMode() {
        return systemIconMode;
    }

    /** Whether the icon designer, which sets icon effects, is offered for an item. */
    public static boolean isIconDesignerEnabled() {
        // Example: with effects on and system icon mode off this gives true; turning on system
        // icon mode hides the designer even with effects on.
        return iconEffectEnabled && !systemIconMode;
    }

    public void setLauncher(Launcher launcher) {
        // Passing null makes getLauncher return null, and a new call drops the old launcher.
        launcherRef = new WeakReference<Launcher>(launcher);
    }

    public Launcher getLauncher() {
        return launcherRef != null ? launcherRef.get() : null;
    }

    public FolderItemListener getFolderItemListener() {
        Object launcher = getLauncher();
        // instanceof is false for null, so this gives null both when no launcher is set and when
        // the launcher is not a FolderItemListener.
        return launcher instanceof FolderItemListener ? (FolderItemListener) launcher : null;
    }

    public LauncherModel getModel() {
        return model;
    }

    public LauncherDbHelper getDbHelper() {
        return dbHelper;
    }

    /** Synchronized, so the init thread and the main thread never build two managers. */
    public synchronized IconThemeManager getIconThemeManager() {
        return IconThemeManager.getInstance(this);
    }

    public ApkInstallReceiver getApkInstallReceiver() {
        return apkInstallReceiver;
    }

    public Context getContext() {
        return this;
    }

    /** The context whose resources hold the item labels, the language package first. */
    public Context getResourceContext() {
        return this;
    }

    public int getIconResourceId(String name) {
        // getIdentifier gives 0 when this package has no drawable of that name.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /** Theme image by index (10, 11 badges, 18, 19 tiles), or the fallback when it has none. */
    public Bitmap getBitmap(int index, Bitmap fallback) {
        Bitmap b = getIconThemeManager().getIcon(index);
        // A null from the theme manager picks the fallback, which may itself be null.
        return b != null ? b : fallback;
    }

    public Bitmap loadBitmap(int index, Bitmap fallback) {
        return getBitmap(index, fallback);
    }

    /** Icon of theme activity index (0 browser, 2 calendar), from the theme or its renderer. */
    public Bitmap getIconBitmap(int index, Bitmap fallback) {
        Bitmap b = getIconThemeManager().getAppIcon(index);
        return b != null ? b : fallback;
    }

    /** Like getIconBitmap, but only an icon the theme itself draws. */
    public Bitmap getThemeIcon(int index, Bitmap fallback) {
        IconThemeManager manager = getIconThemeManager();
        ComponentName cn = IconThemeManager.getComponentName(index);
        // A null component for the index, or a theme without an icon for it, both give the
        // fallback; no renderer is consulted.
        return cn != null && manager.hasIcon(cn) ? manager.getBitmap(cn) : fallback;
    }

    /** The themed icon of an activity, else its own icon in launcher form. */
    public Bitmap getIcon(ComponentName cn, Bitmap fallback) {
        IconThemeManager manager = getIconThemeManager();
        if (manager.hasIcon(cn)) {
            return manager.getBitmap(cn);
        }
        try {
            // Sizes of 0 mean the theme's icon size, and a null info skips the effects. An
            // activity the package manager cannot find gives the fallback.
            return createIconBitmap(getPackageManager().getActivityIcon(cn), 0, 0, null);
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }

    public Bitmap createIconBitmap(Drawable d, int width, int height, AtomItemInfo info) {
        // The drawable becomes a bitmap first, then the bitmap overload does the scaling and
        // effects.
        return createIconBitmap(LauncherUtils.drawableToBitmap(d), width, height, info);
    }

    /**
     * Scales and frames the bitmap as the theme does (0 sizes mean the theme's icon size), then
     * applies the item's icon effects when they are on.
     */
    public Bitmap createIconBitmap(Bitmap b, int width, int height, AtomItemInfo info) {
        if (b == null) {
            return null;
        }
        Bitmap icon = getIconThemeManager().scaleBitmap(b, width, height);
        // Effects need an item, the global effect flag and an icon rule on the item; if any is
        // missing, only the scaled icon is returned.
        if (info != null && iconEffectEnabled && info.getIconRule() != null) {
            icon = info.applyIconEffects(icon);
        }
        return icon;
    }

    /** Decorates an icon once per key; later calls with the key get the same bitmap. */
    public Bitmap applyCachedIcon(Bitmap icon, int key, int size, ShortcutInfo info) {
        // The map lock covers lookup, creation and insert, so two threads asking for one key build
        // the icon only once.
        synchronized (decoratedIcons) {
            // Example: two shortcuts with the same key share one bitmap, and the icon and size
            // passed by the second call are ignored.
            Bitmap b = decoratedIcons.get(key);
            if (b == null) {
                b = createIconBitmap(icon, size, size, info);
                // A null result is not stored, so a later call with that key tries again.
                if (b != null) {
                    decoratedIcons.put(key, b);
                }
            }
            return b;
        }
    }

    /** The icon cache drops these when it makes its icons again. */
    public void clearDecoratedIcons() {
        synchronized (decoratedIcons) {
            decoratedIcons.clear();
        }
    }
}
