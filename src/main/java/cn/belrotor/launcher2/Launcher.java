package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.HiddenApiHelper;
import cn.belrotor.launcher2.util.LockController;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.theme.manager.online.ThemeControl;
import cn.belrotor.theme.manager.ui.ThemeManagerActivity;

import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

/**
 * The home screen: pages of icons (Workspace) over the dock (ToolbarLayout). It registers with
 * LauncherApplication as the model's callbacks, starts the loader and binds what it delivers.
 */
public class Launcher extends CommonActivity implements LauncherCallbacks {
    private static final String TAG = "Launcher";

    public static final String ACTION_APP_CRASHED = "mobi.ralvoto.launcher6i.action.APP_CRASHED";
    public static final String ACTION_APP_STOP = "mobi.ralvoto.launcher6i.action.APP_STOP";

    // grid sizes, set in onCreate from LauncherConfig and the preferences
    public static int cellCountX = 4;
    public static int cellCountY = 4;
    public static int toolbarColumns = 4;
    public static int toolbarRows = 1;
    public static int taskbarColumns = 4;
    public static int folderCellCountX = 4;
    public static int folderCellCountY = 3;
    public static int folderPageRows = 3;
    public static int folderPageCount = 3;
    public static int gardenColumnCount = 4;
    public static int gardenCellCountX = 4;
    public static int gardenCellCountY = 4;

    // time and class of the last shortcut the launcher asked to install itself
    public static long lastInstallTime = 0;
    public static String lastInstallClassName = "";

    public static Handler sHandler;
    public static LockController appLock;
    private static boolean landscape;

    LauncherModel model;
    LayoutInflater inflater;
    Handler handler;
    Workspace workspace;
    ToolbarLayout toolbar;
    ItemDispatcher itemDispatcher;
    ItemTextUpdater downloadCallback;
    int currentPage;

    // items bound before the workspace was ready, placed by PendingWorkspaceRunnable
    ArrayList pendingItems;
    ItemInfo pendingInfo;
    int pendingScreen = -1;
    private volatile boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication app = (LauncherApplication) getApplication();
        app.setLauncher(this);
        // the model lives as long as the process; the first launcher creates it
        model = LauncherModel.instance != null ? LauncherModel.instance : new LauncherModel(app, IconCache.getInstance(app));
        model.initialize(this);

        LauncherConfig config = LauncherConfig.getInstance(this);
        SearchConfig.getInstance(this);
        cellCountX = getSharedPreferences("iconcolumn", MODE_PRIVATE).getInt("iconcolumnvalues", config.cellColumns);
        cellCountY = getSharedPreferences("iconrows", MODE_PRIVATE).getInt("iconrowsvalues", config.cellRows);
        toolbarColumns = config.toolbarIconsNumber;
        taskbarColumns = config.taskbarItemsPerPage;
        folderCellCountX = config.hotseatSpanX;
        folderCellCountY = folderPageRows = config.hotseatSpanY;
        gardenCellCountX = gardenColumnCount = cellCountX;
        gardenCellCountY = cellCountY;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        sHandler = handler = new LauncherHandler(this);
        inflater = getLayoutInflater();
        appLock = new LockController(this, null, null);
        itemDispatcher = new ItemDispatcher(this);
        downloadCallback = new ItemTextUpdater(this);

        setContentView(R.layout.launcher);
        workspace = (Workspace) findViewById(R.id.workspace);
        initWidgetPage();
        toolbar = new ToolbarLayout(this, workspace.iconMetrics);
        ((ViewGroup) findViewById(R.id.dock)).addView(toolbar);
        // the workspace adds its first screen before the loader's items arrive
        workspace.initializeDelayedViews();

        model.startLoader();
        new LoaderWatchThread((LauncherHandler) handler, "LoaderWatch").start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sHandler = null;
        ((LauncherApplication) getApplication()).setLauncher(null);
    }

    LauncherModel getModel() {
        return model;
    }

    public Handler getHandler() {
        return handler;
    }

    static boolean isLandscape() {
        return landscape;
    }

    /** Folders made by dropping one icon on another take the apps' category as their title. */
    static boolean isSmartFolderNameEnabled() {
        return true;
    }

    boolean isWorkspaceReady() {
        return workspace != null && workspace.isDelayedViewsInitialized();
    }

    /** The screen the pages are scrolling to, negative when they are at rest. */
    int getTargetScreen() {
        return workspace.getTargetScreen();
    }

    /** Icon view for the item, inflated from layoutId; a tap launches the item. */
    View createShortcut(int layoutId, ViewGroup parent, AtomItemInfo info) {
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(layoutId, parent, false);
        favorite.setTag(info);
        favorite.setText(info.getTitle());
        info.addAttachedView(favorite);
        IconCache.getInstance(null).updateIcon(favorite, false);
        favorite.setOnClickListener(new ItemLaunchClickListener(this, info, favorite));
        return favorite;
    }

    /** Launches the item from its icon v and records the click. */
    void launchItem(AtomItemInfo info, View v) {
        Intent intent = info.getIntent();
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
        new AtomItemUpdater(info, this, System.currentTimeMillis()).start();
        startActivitySafely(intent, info);
    }

    /** Starts the intent through the app lock; a missing or forbidden activity only shows a toast. */
    void startActivitySafely(Intent intent, Object tag) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            launchGuarded(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Logger.error(TAG, "Unable to launch tag=" + tag + " intent=" + intent);
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Logger.error(TAG, "Launcher does not have the permission to launch " + intent);
        }
    }

    /**
     * Adds the shortcut that data describes (EXTRA_SHORTCUT_NAME, EXTRA_SHORTCUT_INTENT) at target,
     * or without one at the end of the first screen with room, counting from the first screen or
     * from the one shown. A shortcut the launcher asked for itself brings its screen into view.
     * With findFirstBlank (the setting shortcut_position 0) it goes on the first blank cell of the
     * widget pages instead, from target on, when there is a widget page.
     */
    void installShortcut(Intent data, WorkspaceContextInfo target, boolean findFirstBlank, boolean selfInitiated) {
        if (findFirstBlank && workspace.widgetPage != null) {
            addToWidgetPage(data, target != null ? target : new WorkspaceContextInfo());
            return;
        }
        if (target == null) {
            target = new WorkspaceContextInfo();
            int screen = findFirstBlank ? 0 : Math.max(0, workspace.getCurrentScreen());
            while (workspace.getScreenAt(screen) != null && workspace.getScreenAt(screen).isFull()) {
                screen++;
            }
            target.pageIndex = screen;
            target.cellX = workspace.getScreenAt(screen) != null ? workspace.getScreenAt(screen).getItemCount() : 0;
        }
        ItemInfo item = model.addShortcut(this, data, target);
        if (item instanceof AtomItemInfo) {
            bindAtomItem((AtomItemInfo) item);
            if (selfInitiated) {
                workspace.showPage(target.pageIndex);
            }
        }
    }

    // ---- themes and wallpapers

    static final int REQUEST_THEMES = 20;

    /** Opens the theme manager over the screen it is chosen from; its result comes back here. */
    public void openThemes(Activity from) {
        startActivityForResult(new Intent(this, ThemeManagerActivity.class), REQUEST_THEMES);
    }

    /** Opens the chooser of the app's own wallpapers. */
    void showWallpaperPicker() {
        startActivity(new Intent(this, WallpaperChooser.class));
    }

    /**
     * The theme manager saved a theme: while the progress shows, the launcher restarts through its
     * alarm, and on start the saved theme draws the icons.
     */
    void restartWithSavedTheme() {
        new ThemeProgressThread(this, "theme-progress", this).start();
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        PendingIntent restart = PendingIntent.getActivity(this, 0, new Intent(this, Launcher.class), 0);
        ThemeControl.restartLauncher(this, prefs.getString("current_theme", null),
                prefs.getInt("current_maker", 0), restart);
    }

    void onLoaderWatchStart() {
        loading = true;
    }

    void onLoaderFinished() {
        setLoading(false);
        if (pendingItems != null || pendingInfo != null) {
            handler.post(new PendingWorkspaceRunnable(this));
        }
    }

    void onPendingItemsAdded() {
        workspace.requestLayout();
    }

    // ------------------------------------------------------------------
    // LauncherCallbacks
    // ------------------------------------------------------------------

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Dock items go into the dock, desktop items on their screens in the given order; while the
     * workspace is not ready, the desktop items wait in pendingItems.
     */
    @Override
    public void bindItems(ArrayList items, boolean animate) {
        ArrayList desktop = new ArrayList();
        for (Object o : items) {
            ItemInfo info = (ItemInfo) o;
            if (info.container == LauncherModel.CONTAINER_DOCK && info instanceof AtomItemInfo) {
                toolbar.addItemView(createShortcut(R.layout.application, toolbar, (AtomItemInfo) info), -1, false);
            } else if (info.container == -100L) {
                if (workspace.widgetPage != null && WidgetManager.isInvalidPosition(info.getScreen()) && info instanceof AtomItemInfo) {
                    workspace.widgetPage.addItemView(createShortcut(R.layout.application, workspace.widgetPage.contentLayout, (AtomItemInfo) info), info, 1, 1);
                } else {
                    desktop.add(info);
                }
            }
        }
        if (isWorkspaceReady()) {
            workspace.processPendingItems(desktop);
            return;
        }
        if (pendingItems == null) {
            pendingItems = new ArrayList();
        }
        pendingItems.addAll(desktop);
        model.setBinding(true);
        handler.post(new PendingWorkspaceRunnable(this));
    }

    @Override
    public void bindItemRange(ArrayList items, int start, int end) {
        bindItems(new ArrayList(items.subList(start, end)), false);
    }

    @Override
    public void bindAtomItem(AtomItemInfo info) {
        if (!isWorkspaceReady()) {
            pendingInfo = info;
            pendingScreen = info.getScreen();
            handler.post(new PendingWorkspaceRunnable(this));
            return;
        }
        ArrayList one = new ArrayList();
        one.add(info);
        bindItems(one, false);
    }

    /** A widget of the loader: kept in the widget store and shown on the widget page. */
    @Override
    public void bindWidget(LauncherAppWidgetInfo widget) {
        LauncherWidgetStore.getInstance(this).addWidget(widget, false);
        showWidget(widget, appWidgetManager.getAppWidgetInfo(widget.getAppWidgetId()));
    }

    @Override
    public void bindLoadResult(ListenableBitmapDrawable result) {
        workspace.invalidate();
    }

    /** Apps that were added: their items are bound. */
    @Override
    public void removeItemsWithFlag(ArrayList items, boolean b) {
        bindItems(items, false);
    }

    /** Apps that were updated: their icons and titles are loaded again. */
    @Override
    public void addItems(ArrayList items) {
        IconCache cache = IconCache.getInstance(null);
        for (Object o : items) {
            ArrayList<View> views = ((ItemInfo) o).getAttachedViews();
            if (views != null) {
                for (View v : views) {
                    ((BubbleTextView) v).setText(((ItemInfo) o).getTitle());
                    cache.updateIcon((BubbleTextView) v, true);
                }
            }
        }
    }

    /** Apps that were removed: their icons leave the pages and the dock. */
    @Override
    public void updateItems(ArrayList items) {
        removeItems(items);
    }

    @Override
    public void removeItems(ArrayList items) {
        for (Object o : items) {
            detachViews((ItemInfo) o);
        }
        workspace.updateScreens();
    }

    /** The item's icons leave their layouts. */
    void detachViews(ItemInfo info) {
        ArrayList<View> views = info.getAttachedViews();
        if (views != null) {
            for (View v : views) {
                if (v.getParent() instanceof CellLayout) {
                    ((CellLayout) v.getParent()).removeItemView(v);
                }
                info.removeAttachedView(v);
            }
        }
    }

    // ---- the icon settings (IconSortActivity, through messages 16 and 17)

    /** The desktop's icons in the order chosen, which is saved as icon_sort. */
    void sortItems(int order) {
        SettingsHelper.getInstance(this).getPreferences().edit().putString("icon_sort", String.valueOf(order)).commit();
        ArrayList items = model.sortDesktop(this, order);
        for (Object o : items) {
            detachViews((ItemInfo) o);
        }
        bindItems(items, false);
        workspace.updateScreens();
    }

    /** The backup takes the place of the layout: the present items' views go, the loader binds the backup's. */
    void restoreBackup() {
        ArrayList items;
        synchronized (model.workspaceItems) {
            items = new ArrayList(model.workspaceItems);
        }
        if (model.importBackup(this)) {
            removeItems(items);
        } else {
            Toast.makeText(this, R.string.backup_restore_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- hidden apps (HideAppSettingActivity)

    /** The apps of the desktop and the hidden ones. */
    public ArrayList<AtomItemInfo> getHideableItems() {
        ArrayList<AtomItemInfo> result = new ArrayList<AtomItemInfo>();
        synchronized (model.workspaceItems) {
            for (Object o : model.workspaceItems) {
                ItemInfo item = (ItemInfo) o;
                if (item instanceof AtomItemInfo && (item.getContainer() == -200L
                        || item.getContainer() == -100L && !WidgetManager.isInvalidPosition(item.getScreen()))) {
                    result.add((AtomItemInfo) item);
                }
            }
        }
        return result;
    }

    /** Hides the app from the desktop, or shows it there again, as the icon menu does. */
    public void setItemHidden(AtomItemInfo info, boolean hidden) {
        if (hidden) {
            model.hideItem(info);
            detachViews(info);
            workspace.updateScreens();
        } else {
            model.unhideItem(info);
            bindAtomItem(info);
        }
    }

    @Override
    public void removeFolderItems(ArrayList items) {
        removeItems(items);
    }

    @Override
    public void onFinishBinding() {
        setLoading(false);
    }

    @Override
    public void onBindComplete() {
        workspace.updateScreens();
    }

    @Override
    public void onModelChanged() {
        workspace.invalidate();
    }

    // ------------------------------------------------------------------
    // The widget page (Workspace.widgetPage, a WidgetScrollContainer)
    // ------------------------------------------------------------------

    static final int APPWIDGET_HOST_ID = 1024;
    static final int REQUEST_CREATE_SHORTCUT = 1;
    static final int REQUEST_CREATE_APPWIDGET = 5;

    /** The setting widget_layer_mode: 1 (the default) turns the widget pages with an effect, 2 keeps one page, 3 has none. */
    static int sWorkspaceMode;
    LauncherAppWidgetHost appWidgetHost;
    AppWidgetManager appWidgetManager;
    /** Where an item from the add dialog goes: a screen of the widget page and a cell. */
    WorkspaceContextInfo addTarget;
    private int pendingWidgetId = -1;

    private void initWidgetPage() {
        sWorkspaceMode = SettingsHelper.getInstance(this).getPreferences().getInt("widget_layer_mode", 1);
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        LauncherWidgetStore.getInstance(this).clearWidgets(false);
        if (sWorkspaceMode != 3) {
            workspace.widgetPage = new WidgetScrollContainer(workspace);
            workspace.addView(workspace.widgetPage, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    /** The add dialog (AddItemAdapter) for a long press on the cell cellX, cellY of a widget page. */
    void showAddDialog(int page, int cellX, int cellY) {
        addTarget = new WorkspaceContextInfo();
        addTarget.pageIndex = -100 - page;
        addTarget.cellX = cellY * DeviceMetrics.cellCountX + cellX;
        showListDialog(new AddItemAdapter(this), new MenuItemClickListener(this));
    }

    private void showListDialog(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        new IosLikeDialogBuilder(this).setCustomView(list).show();
    }

    /** The add dialog's "shortcuts": the list of shortcut makers, once that dialog has gone. */
    void startPrimaryAction() {
        handler.sendMessage(handler.obtainMessage(30, 0, 0));
    }

    /** The add dialog's "widgets": the list of widget providers, once that dialog has gone. */
    void startSecondaryAction() {
        handler.sendMessage(handler.obtainMessage(30, 1, 0));
    }

    /** Message 30: the shortcut makers (0) or the widget providers (1) to pick from. */
    void showPickDialog(int kind) {
        ArrayList items = new ArrayList();
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        if (kind == 1) {
            for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
                items.add(info);
                labels.add(info.label);
            }
        } else {
            PackageManager pm = getPackageManager();
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
                items.add(info);
                labels.add(info.loadLabel(pm));
            }
        }
        showListDialog(new ArrayAdapter<CharSequence>(this, R.layout.add_list_item, labels), new PickItemClickListener(this, items));
    }

    /** A picked provider gets a widget id bound to it, and is configured first if it asks; a shortcut maker is asked for its shortcut. */
    void onItemPicked(Object item) {
        if (item instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo provider = (AppWidgetProviderInfo) item;
            pendingWidgetId = appWidgetHost.allocateAppWidgetId();
            HiddenApiHelper.bindAppWidgetId(appWidgetManager, pendingWidgetId, provider.provider);
            if (provider.configure != null) {
                startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(provider.configure)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId), REQUEST_CREATE_APPWIDGET);
            } else {
                addAppWidget(pendingWidgetId);
            }
        } else {
            ActivityInfo activity = ((ResolveInfo) item).activityInfo;
            startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(activity.packageName, activity.name),
                    REQUEST_CREATE_SHORTCUT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_APPWIDGET) {
            if (resultCode == RESULT_OK) {
                addAppWidget(pendingWidgetId);
            } else {
                appWidgetHost.deleteAppWidgetId(pendingWidgetId);
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK) {
            installShortcut(data, addTarget, true, false);
        } else if (requestCode == REQUEST_THEMES && resultCode == RESULT_OK) {
            restartWithSavedTheme();
        }
    }

    /** The bound widget takes free cells of the widget page and is saved; without a provider or room its id goes back. */
    void addAppWidget(int appWidgetId) {
        AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
        WorkspaceContextInfo target = addTarget != null ? addTarget : new WorkspaceContextInfo();
        int[] span = provider != null ? WidgetManager.computeCellSpan(this, provider.minWidth, provider.minHeight) : null;
        if (span == null || !workspace.widgetPage.findPlace(target, span[0], span[1])) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.widget_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
        info.setTitle(provider.label);
        info.setContainer(-100L);
        info.setScreen(target.pageIndex);
        info.setCellX(target.cellX);
        info.setSpan(span[0], span[1]);
        info.setInstallTime(System.currentTimeMillis());
        LauncherWidgetStore.getInstance(this).addWidget(info, true);
        showWidget(info, provider);
    }

    private void showWidget(LauncherAppWidgetInfo info, AppWidgetProviderInfo provider) {
        if (workspace.widgetPage != null) {
            AppWidgetHostView view = appWidgetHost.createView(this, info.getAppWidgetId(), provider);
            workspace.widgetPage.addItemView(view, info, info.getSpanX(), info.getSpanY());
        }
    }

    /** A shortcut for the widget page takes the first free cell from target on, and is saved. */
    private void addToWidgetPage(Intent data, WorkspaceContextInfo target) {
        if (!workspace.widgetPage.findPlace(target, 1, 1)) {
            Toast.makeText(this, R.string.widget_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ItemInfo item = model.addShortcut(this, data, target);
        workspace.widgetPage.addItemView(createShortcut(R.layout.application, workspace.widgetPage.contentLayout, (AtomItemInfo) item), item, 1, 1);
    }

    /** A tap on a shortcut of the widget page, while editing or found by its search. */
    void openShortcut(View v, ShortcutInfo info) {
        launchItem(info, v);
    }

    /** After a widget page item has gone: empty pages go, of the desktop and the widget page. */
    void refresh() {
        workspace.updateScreens();
        refreshWidgets();
    }

    /** After a widget page item has changed: the widget page is laid out and drawn again. */
    void refreshWidgets() {
        if (workspace.widgetPage != null) {
            workspace.widgetPage.refresh();
        }
    }
}
