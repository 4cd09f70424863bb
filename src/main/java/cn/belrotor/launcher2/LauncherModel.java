package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.cache.ItemChangeListener;
import cn.belrotor.launcher2.util.ComponentLookup;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Holds the launcher's items and keeps them in step with the favorites table and the installed
 * packages. Database writes run on the worker thread; results go to the LauncherCallbacks, which
 * are held weakly, through the main-thread handler.
 */
public class LauncherModel implements ItemChangeListener {
    static final String TAG = "Launcher.Model";

    /** Container of the dock built from LauncherConfig's default toolbar. */
    static final long CONTAINER_DOCK = -101L;

    static final String BACKUP_FILE = "ralvoto_launcher_backup";

    static LauncherApplication application;
    static Context appContext;
    static final Comparator titleComparator = Collator.getInstance();

    private static final HandlerThread workerThread = new HandlerThread("launcher-worker");
    static {
        workerThread.start();
    }
    private static final Handler worker = new Handler(workerThread.getLooper());

    /** The model of the running application; the package-change receiver reports to it. */
    static LauncherModel instance;
    private static LoaderThread loader;
    private static volatile boolean binding;

    WeakReference<LauncherCallbacks> callbacks = new WeakReference<LauncherCallbacks>(null);
    final Handler handler = new Handler(Looper.getMainLooper());
    final IconCache iconCache;
    final AllAppsList allAppsList = new AllAppsList(this);
    public final ArrayList workspaceItems = new ArrayList();

    /** Told on the main thread once the loader's binds have run. */
    public interface LoadListener {
        void onLoadReady();
    }

    LoadListener loadListener = new LoadListener() {
        @Override
        public void onLoadReady() {
            LauncherCallbacks cb = callbacks.get();
            if (cb != null) {
                cb.onFinishBinding();
            }
        }
    };

    public LauncherModel(LauncherApplication app, IconCache iconCache) {
        application = app;
        appContext = app.getApplicationContext();
        this.iconCache = iconCache;
        instance = this;
    }

    /** Sets the callbacks the next load and package changes are bound to. */
    public void initialize(LauncherCallbacks cb) {
        callbacks = new WeakReference<LauncherCallbacks>(cb);
    }

    /** Loads the favorites and binds them, unless a load is already running. */
    public void startLoader() {
        synchronized (LauncherModel.class) {
            if (loader == null || !loader.isAlive()) {
                loader = new LoaderThread(this);
                loader.start();
            }
        }
    }

    /** True while the loader runs or the launcher still places the items it bound. */
    static boolean isLoaderRunning() {
        LoaderThread l = loader;
        return (l != null && l.isAlive()) || binding;
    }

    public void setBinding(boolean binding) {
        LauncherModel.binding = binding;
    }

    static void runOnWorkerThread(Runnable r) {
        if (workerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            worker.post(r);
        }
    }

    /** The launcher's own package gets no icon. */
    static boolean isPackageIgnored(LauncherApplication app, String packageName) {
        return app.getPackageName().equals(packageName);
    }

    // ---- database writes; the static ones run on the caller's thread

    static void addItemToDatabase(Context context, ItemInfo item, boolean notify) {
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        Uri result = context.getContentResolver().insert(
                notify ? FavoritesUris.notifyUri : FavoritesUris.silentUri, values);
        if (result != null) {
            item.setId(Long.parseLong(result.getPathSegments().get(1)));
        }
    }

    static void moveItemInDatabase(Context context, ItemInfo item, long screen, int cellX, int cellY) {
        item.setScreen((int) screen);
        item.setCellX(cellX);
        ContentValues values = new ContentValues();
        values.put("container", item.getContainer());
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        context.getContentResolver().update(FavoritesUris.buildItemUri(item.getId(), false), values,
                null, null);
    }

    /** Writes the whole item back on the worker thread. */
    static void updateItemInDatabase(AtomItemInfo item) {
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        runOnWorkerThread(new ItemUpdateTask(instance, item, values));
    }

    void deleteItemFromDatabase(ItemInfo item) {
        runOnWorkerThread(new ContentDeleteTask(this, appContext.getContentResolver(),
                FavoritesUris.buildItemUri(item.getId(), false)));
    }

    // ---- the item list

    void addToWorkspace(ItemInfo item) {
        item.setChangeListener(this);
        synchronized (workspaceItems) {
            workspaceItems.add(item);
        }
    }

    void removeFromWorkspace(ItemInfo item, boolean deleteRow) {
        synchronized (workspaceItems) {
            workspaceItems.remove(item);
        }
        if (deleteRow) {
            deleteItemFromDatabase(item);
        }
    }

    /**
     * Builds the item an intent names: the class in its "mobi.ralvoto.launcher.shortcut" extra, an
     * installed app otherwise, the calendar app (key "calendar" of default_icon_map) as the
     * CalendarItemInfo that shows today's date. arg is the Intent or the ContentValues of a row.
     */
    static ItemInfo createItem(Intent intent, Object arg) {
        String name = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
        try {
            Class<?> type = name != null ? Class.forName(name, false, LauncherModel.class.getClassLoader())
                    : ComponentLookup.getInstance(application).getComponents("calendar").contains(intent.getComponent())
                    ? CalendarItemInfo.class : AppItemInfo.class;
            if (!ItemInfo.class.isAssignableFrom(type)) {
                return null;
            }
            ItemInfo item = (ItemInfo) type.getConstructor(arg.getClass()).newInstance(arg);
            item.setIntent(intent);
            return item;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Index of the first free cell after the last item in the container, screen by screen. */
    int nextFreeIndex(long container) {
        int last = -1;
        final int perScreen = Launcher.cellCountX * Launcher.cellCountY;
        synchronized (workspaceItems) {
            for (Object o : workspaceItems) {
                ItemInfo item = (ItemInfo) o;
                // a folder's container is its own slot, but it stands on the desktop
                if (item instanceof FolderInfo ? container == -100L : item.getContainer() == container) {
                    last = Math.max(last, item.getScreen() * perScreen + item.getCellX());
                }
            }
        }
        return last + 1;
    }

    /** Moves the item to the end of the container and writes it back. */
    void place(ItemInfo item, long container) {
        final int perScreen = Launcher.cellCountX * Launcher.cellCountY;
        int index = nextFreeIndex(container);
        item.setContainer(container);
        item.setScreen(index / perScreen);
        item.setCellX(index % perScreen);
    }

    /** An item for a newly found app, placed at the end of the desktop and saved. */
    AtomItemInfo addAppItem(LauncherApplication app, ResolveInfo info) {
        AppInfo appInfo = new AppInfo(info);
        AtomItemInfo item = (AtomItemInfo) createItem(appInfo.getIntent(), appInfo.getIntent());
        item.setTitle(appInfo.getTitle());
        item.setInstallTime(System.currentTimeMillis());
        place(item, -100L);
        addToWorkspace(item);
        runOnWorkerThread(new AtomItemAddTask(this, app, item, false));
        return item;
    }

    /** Drops the apps no longer installed and adds those without an item. */
    void refreshAllApps(LauncherApplication app) {
        HashSet<String> packages = new HashSet<String>();
        for (ResolveInfo info : AllAppsList.findActivities(app, null)) {
            if (!isPackageIgnored(app, info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        for (Object o : new ArrayList(allAppsList.data)) {
            String p = AllAppsList.packageOf((ItemInfo) o);
            if (!packages.contains(p)) {
                allAppsList.removePackage(p);
            }
        }
        for (String p : packages) {
            allAppsList.addPackage(app, p);
        }
    }

    /** Reloads the icons of updated items. */
    void refreshShortcuts(Context context, ArrayList items) {
        for (Object o : items) {
            iconCache.updateIcon((AtomItemInfo) o);
        }
    }

    /**
     * Adds the item of an install-shortcut intent (EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME) at
     * the given place and saves it.
     */
    public ItemInfo addShortcut(Context context, Intent data, WorkspaceContextInfo info) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // the stored intent names the class, so the loader builds the same one
        if (!intent.hasExtra("mobi.ralvoto.launcher.shortcut")) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
        }
        ItemInfo item = createItem(intent, intent);
        // a class that is no item, or can't be built from the intent, gives a plain shortcut
        if (item == null) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
            item = createItem(intent, intent);
        }
        item.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        if (!(item instanceof FolderInfo)) {
            item.setContainer(-100L);
        }
        item.setScreen(info.pageIndex);
        item.setCellX(info.cellX);
        item.setInstallTime(System.currentTimeMillis());
        addToWorkspace(item);
        runOnWorkerThread(new ItemAddTask(this, context, item));
        return item;
    }

    FolderInfo addFolder(Launcher launcher, Intent data, WorkspaceContextInfo info) {
        return (FolderInfo) addShortcut(launcher, data, info);
    }

    void saveItem(Context context, AtomItemInfo item, int screen) {
        item.setScreen(screen);
        addToWorkspace(item);
        runOnWorkerThread(new AtomItemAddTask(this, context, item, false));
    }

    FolderInfo findFolder(AtomItemInfo item) {
        synchronized (workspaceItems) {
            for (Object o : workspaceItems) {
                if (o instanceof FolderInfo && o != item
                        && ((FolderInfo) o).getContainer() == item.getContainer()) {
                    return (FolderInfo) o;
                }
            }
        }
        return null;
    }

    void removeItem(AtomItemInfo item) {
        removeFromWorkspace(item, true);
    }

    /** Hidden items go to the end of container -200 (the garden). */
    void hideItem(AtomItemInfo item) {
        place(item, -200L);
        updateItemInDatabase(item);
    }

    void unhideItem(AtomItemInfo item) {
        place(item, -100L);
        updateItemInDatabase(item);
    }

    int getHiddenCount() {
        int count = 0;
        synchronized (workspaceItems) {
            for (Object o : workspaceItems) {
                if (((ItemInfo) o).getContainer() == -200L) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Items with a taskbar order, in the taskbar; a shortcut kept out of it counts for its app. */
    ArrayList getTaskItems() {
        ArrayList result = new ArrayList();
        synchronized (workspaceItems) {
            for (Object o : workspaceItems) {
                if (o instanceof AtomItemInfo && ((ItemInfo) o).getTaskbarOrder() >= 0
                        && !(o instanceof ShortcutInfo && !((ShortcutInfo) o).isAllowedInTaskbar())) {
                    result.add(o);
                }
            }
        }
        return result;
    }

    /**
     * The desktop's icons in the order icon_sort names (0 the present one, 1 name, 2 installation
     * time, 3 use), placed again from the first cell on and saved.
     */
    ArrayList sortDesktop(final Context context, final int order) {
        final ArrayList items = new ArrayList();
        synchronized (workspaceItems) {
            for (Object o : workspaceItems) {
                ItemInfo item = (ItemInfo) o;
                if ((item instanceof AtomItemInfo && item.getContainer() == -100L || item instanceof FolderInfo)
                        && !WidgetManager.isInvalidPosition(item.getScreen())) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, ItemInfo.POSITION_COMPARATOR);
        ItemSorter sorter = order == 0 ? new ZeroCostPolicy(context) : order == 3 ? new DistanceComparator(context)
                : new ItemSorter(context) {
                    @Override
                    protected int compare(Context c, SortableItem a, SortableItem b) {
                        return order == 1 ? titleComparator.compare(a.getTitle(), b.getTitle())
                                : Long.compare(a.getInstallTimeValue(), b.getInstallTimeValue());
                    }
                };
        sorter.onItemsLoaded(items);
        final int perScreen = Launcher.cellCountX * Launcher.cellCountY;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo item = (ItemInfo) items.get(i);
            item.setScreen(i / perScreen);
            item.setCellX(i % perScreen);
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    moveItemInDatabase(context, item, item.getScreen(), item.getCellX(), item.getCellY());
                }
            });
        }
        return items;
    }

    /** Writes the layout and the home settings to the backup file and copies the thumbnails. */
    public static boolean exportBackup(Context context) {
        boolean ok = ItemDataBackup.exportBackup(context, BACKUP_FILE);
        ItemDataBackup.backupFiles(context);
        return ok;
    }

    /**
     * Reads the backup file; its items then take the place of every row and the loader binds them
     * again.
     */
    public boolean importBackup(final Context context) {
        ItemDataBackup.copyLegacyBackup();
        ItemDataBackup.items.clear();
        if (!ItemDataBackup.importBackup(context, BACKUP_FILE)) {
            return false;
        }
        ItemDataBackup.restoreFiles(context);
        final ArrayList items = new ArrayList(ItemDataBackup.items);
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                new ContentDeleteTask(LauncherModel.this, context.getContentResolver(),
                        FavoritesUris.silentUri).run();
                for (Object o : items) {
                    ((ItemInfo) o).setId(-1);
                    addItemToDatabase(context, (ItemInfo) o, false);
                }
                startLoader();
            }
        });
        return true;
    }

    /** Every row goes; the loader then builds the first-run layout. */
    void resetDesktop(final Context context) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                new ContentDeleteTask(LauncherModel.this, context.getContentResolver(), FavoritesUris.silentUri).run();
                startLoader();
            }
        });
    }

    // ---- ItemChangeListener: the items report their changes here

    @Override
    public void writeValues(ItemInfo item, ContentValues values) {
        runOnWorkerThread(new ItemUpdateTask(this, item, values));
    }

    @Override
    public void updateValues(ItemInfo item, ContentValues values, long sequenceNo) {
        runOnWorkerThread(new ItemUpdateIconTask(this, item, values, item));
    }

    /** A new title reaches the item's icons on the main thread. */
    @Override
    public void setTitle(ItemInfo item, String title) {
        handler.post(new TextUpdateTask(this, item, title));
    }

    @Override
    public void handleBitmap(ListenableBitmapDrawable b) {
        handler.post(new BindCallbackTask(this, b));
    }

    @Override
    public void loadIcon(Context c, ItemInfo item) {
        if (item instanceof AtomItemInfo) {
            iconCache.updateIcon((AtomItemInfo) item);
        }
    }

    /** The icon stored in the item's row, or null. */
    @Override
    public Bitmap getBitmap(long id) {
        Cursor c = appContext.getContentResolver().query(FavoritesUris.buildItemUri(id, false),
                new String[] {"icon"}, null, null, null);
        try {
            return c != null && c.moveToFirst() ? readBitmap(c, 0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public Bitmap readBitmap(Cursor c, int iconCol) {
        return iconCache.loadIconFromCursor(c, iconCol);
    }

    /** Queues a package change (operations of PackageChangeRunnable) on the worker thread. */
    void enqueuePackageChange(int op, String[] packages) {
        runOnWorkerThread(new PackageChangeRunnable(this, op, packages));
    }
}
