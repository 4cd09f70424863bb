package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cn.belrotor.launcher2.util.ComponentLookup;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.ralvoto.launcher6i.R;

/**
 * Loads the favorites into their item classes, or builds the first-run layout when there are
 * none, binds them, waits for the launcher to take the bind and then brings the items in step with
 * the apps installed or removed while the launcher was not running.
 */
class LoaderThread extends Thread {
    final LauncherModel model;
    boolean ready;

    LoaderThread(LauncherModel model) {
        super("launcher-loader");
        this.model = model;
    }

    /** The callbacks a bind goes to: the given ones while the model still holds them. */
    LauncherCallbacks getCallbacks(LauncherCallbacks old) {
        return old != null && model.callbacks.get() == old ? old : null;
    }

    @Override
    public void run() {
        final LauncherApplication app = LauncherModel.application;
        final ContentResolver resolver = app.getContentResolver();
        model.handler.post(new CallbackFlagRunnable(this, true));
        // the icons are made in the saved theme; after a change the cached ones are made again
        app.waitForInitialize();
        if (app.themeChanged) {
            app.themeChanged = false;
            model.handler.post(new ThemeRefreshRunnable(this));
        }

        ArrayList items = loadFavorites(app, resolver);
        if (items.isEmpty()) {
            items = buildDefaultLayout(app);
            new SaveItemsRunnable(this, items, resolver).run();
        } else if (LauncherApplication.isSyncEnabled() && app.getDbHelper() != null) {
            // the icons given in the designer
            app.getDbHelper().load(items);
        }

        ArrayList bound = new ArrayList();
        ArrayList others = new ArrayList();
        ArrayList widgets = new ArrayList();
        synchronized (model.allAppsList) {
            synchronized (model.workspaceItems) {
                model.workspaceItems.clear();
                model.workspaceItems.addAll(items);
            }
            model.allAppsList.data.clear();
            for (Object o : items) {
                ItemInfo item = (ItemInfo) o;
                item.setChangeListener(model);
                if (item.getContainer() >= 0 && !(item instanceof FolderInfo)) {
                    FolderInfo folder = model.findFolder((AtomItemInfo) item);
                    if (folder != null) {
                        folder.add((AtomItemInfo) item);
                    }
                } else {
                    (item instanceof LauncherAppWidgetInfo ? widgets : item.getContainer() == -100L ? bound : others).add(item);
                }
                // the built-in tool items are the launcher's own, no installed app's
                if (item instanceof AppItemInfo && !item.isBuiltIn()) {
                    model.allAppsList.data.add(item);
                }
            }
        }
        Collections.sort(bound, new DesktopOrderComparator(this));
        // the dock keeps its order
        Collections.sort(others, new Comparator<ItemInfo>() {
            public int compare(ItemInfo a, ItemInfo b) {
                return a.getCellX() - b.getCellX();
            }
        });
        bound.addAll(others);
        model.handler.post(new BindItemsRunnable(this, bound, false));
        for (Object widget : widgets) {
            model.handler.post(new WidgetBindTask(model, model.callbacks.get(), (ItemInfo) widget));
        }

        // the launcher has to hold the bound items before changes to them are sent
        model.handler.post(new NotifyLoaderRunnable(this));
        synchronized (this) {
            while (!ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        ArrayList added;
        ArrayList removed;
        synchronized (model.allAppsList) {
            model.refreshAllApps(app);
            added = model.allAppsList.addedList;
            removed = model.allAppsList.removedList;
            model.allAppsList.addedList = new ArrayList();
            model.allAppsList.removedList = new ArrayList();
        }
        final LauncherCallbacks callbacks = model.callbacks.get();
        if (added.size() > 0) {
            model.handler.post(new LoaderAppsAddedRunnable(this, callbacks, added));
        }
        if (removed.size() > 0) {
            model.handler.post(new LoaderAppsRemovedRunnable(this, callbacks, removed));
        }
        model.handler.post(new ClearFlagRunnable(this));
    }

    private ArrayList loadFavorites(LauncherApplication app, ContentResolver resolver) {
        ArrayList items = new ArrayList();
        Cursor c = resolver.query(FavoritesUris.silentUri, null, null, null, null);
        if (c == null) {
            return items;
        }
        try {
            // column name to index, as the items' loadFromCursor read it
            ContentValues columns = new ContentValues();
            for (String name : c.getColumnNames()) {
                columns.put(name, c.getColumnIndex(name));
            }
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                String uri = values.getAsString("intent");
                if (uri == null) {
                    continue;
                }
                ItemInfo item;
                try {
                    item = LauncherModel.createItem(Intent.parseUri(uri, 0), values);
                } catch (URISyntaxException e) {
                    continue;
                }
                if (item != null) {
                    item.loadFromCursor(app, c, columns);
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Every launchable app and custom desktop icon, highest score first, placed screen by screen;
     * the dock takes, per key of the default toolbar, the first of its components installed.
     */
    private ArrayList buildDefaultLayout(LauncherApplication app) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ResolveInfo info : AllAppsList.findActivities(app, null)) {
            if (!LauncherModel.isPackageIgnored(app, info.activityInfo.packageName)) {
                apps.add(new AppInfo(info));
            }
        }
        // the custom icons bring their own scores
        new ApplicationScoreParser(app, R.xml.desktop_icon_order).applyScores(apps);
        apps.addAll(ShortcutRegistry.getCustomItems(app));
        AppSorter.sortByScore(apps);

        ArrayList items = new ArrayList();
        LauncherConfig config = LauncherConfig.getInstance(app);
        int dock = 0;
        for (int i = 0; config.defaultToolbar != null && i < config.defaultToolbar.length
                && dock < config.toolbarIconsNumber; i++) {
            for (Object cn : ComponentLookup.getInstance(app).getComponents(config.defaultToolbar[i])) {
                AppInfo found = null;
                for (AppInfo a : apps) {
                    if (a.getComponent() != null && a.getComponent().equals((ComponentName) cn)) {
                        found = a;
                    }
                }
                if (found != null) {
                    apps.remove(found);
                    addItem(items, found, LauncherModel.CONTAINER_DOCK, 0, dock++);
                    break;
                }
            }
        }
        final int perScreen = Launcher.cellCountX * Launcher.cellCountY;
        for (int i = 0; i < apps.size(); i++) {
            addItem(items, apps.get(i), -100L, i / perScreen, i % perScreen);
        }
        return items;
    }

    private static void addItem(ArrayList items, AppInfo app, long container, int screen, int cellX) {
        ItemInfo item = LauncherModel.createItem(app.getIntent(), app.getIntent());
        if (item != null) {
            item.setTitle(app.getTitle());
            // a folder keeps its own container slot
            if (!(item instanceof FolderInfo)) {
                item.setContainer(container);
            }
            item.setScreen(screen);
            item.setCellX(cellX);
            item.setInstallTime(System.currentTimeMillis());
            items.add(item);
        }
    }
}
