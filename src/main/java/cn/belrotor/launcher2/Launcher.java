/*
 * Main activity of the home screen. It owns the model, the pages, the dock, the task view, the
 * widget page, the folders, the plugins and the badges. onCreate reads the grid sizes into static
 * fields, builds the controllers and views, and only then starts the model's loader. The loader
 * answers through the LauncherCallbacks methods, which place items at once or park them in
 * pendingItems or pendingInfo until the workspace is ready and PendingWorkspaceRunnable places
 * them. Edit mode, visibility and the grid sizes are static state shared with other classes, and
 * during a drag every touch goes through dispatchTouchEvent to the DragController.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.garden.GardenGuardView;
import cn.belrotor.launcher2.recommend.ActivityCollector;
import cn.belrotor.launcher2.recommend.AppHubManager;
import cn.belrotor.launcher2.recommend.CollectorCallback;
import cn.belrotor.launcher2.recommend.RecommendRecord;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.garden.GuardHost;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import cn.belrotor.launcher2.ui.ios.ApplyScope;
import cn.belrotor.launcher2.ui.ios.IconBackgroundManager;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BadgeIconFactory;
import cn.belrotor.launcher2.util.ComponentLookup;
import cn.belrotor.launcher2.util.HiddenApiHelper;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.LockController;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.SettingsPrefs;
import cn.belrotor.theme.manager.online.ThemeControl;
import cn.belrotor.theme.manager.ui.ThemeManagerActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.guide.notification.NotificationCache;
import mobi.ralvoto.launchercommon.appclassifier.AppClassifier;
import mobi.ralvoto.launchercommon.plugin.PluginManager;

/**
 * The home screen: pages of icons (Workspace) over the dock (ToolbarLayout). It registers with
 * LauncherApplication as the model's callbacks, starts the loader and binds what it delivers.
 */
public class Launcher extends CommonActivity implements LauncherCallbacks, View.OnLongClickListener,
        View.OnTouchListener, View.OnClickListener, FolderItemListener, CollectorCallback {
    private static final String TAG = "Launcher";

    public static final String ACTION_APP_CRASHED = "mobi.ralvoto.launcher6i.action.APP_CRASHED";
    public static final String ACTION_APP_STOP = "mobi.ralvoto.launcher6i.action.APP_STOP";

    // grid sizes, set in onCreate from LauncherConfig and the preferences
    public static int cellCountX = 4;
    /**
     * These statics are overwritten on every onCreate, so the initial values only matter before
     * the first launcher is created.
     */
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

    /**
     * Static copy of handler for code outside the activity. It is cleared in onDestroy, so it is
     * null whenever no launcher lives.
     */
    public static Handler sHandler;
    // one lock (the key files of "garedn"): the app lock asks in ApplockVerifyBox, the settings
    // confirm it on the iPhone-like pad
    public static LockController appLock;
    public static LockController lockController;
    /**
     * Set in onResume and cleared in onPause. It is static, so isLauncherVisible and isActive can
     * answer without an instance.
     */
    private static boolean visible;
    private static boolean landscape;

    LauncherModel model;
    LayoutInflater inflater;
    /**
     * A LauncherHandler made in onCreate and also published as sHandler. The numbered messages in
     * this class's comments are sent through it.
     */
    Handler handler;
    Workspace workspace;
    ToolbarLayout toolbar;
    ItemDispatcher itemDispatcher;
    ItemTextUpdater downloadCallback;
    int currentPage;

    // items bound before the workspace was ready, placed by PendingWorkspaceRunnable
    ArrayList pendingItems;
    ItemInfo pendingInfo;
    /**
     * -1 while no single item waits. It is set together with pendingInfo in bindAtomItem.
     */
    int pendingScreen = -1;
    /**
     * volatile, so a write made on one thread is seen by reads on another without locking.
     */
    private volatile boolean loading;

    // the search page: hot words retried every 5 minutes until cached (HotWordsRefreshRunnable)
    Runnable hotWordsRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication app = (LauncherApplication) getApplication();
        // Other classes reach this launcher through the application, for example setEditMode. It
        // is set back to null in onDestroy.
        app.setLauncher(this);
        // the model lives as long as the process; the first launcher creates it
        model = LauncherModel.instance != null ? LauncherModel.instance : new LauncherModel(app, IconCache.getInstance(app));
        // The model gets this activity before startLoader runs further down, so the loader's
        // results have a receiver.
        model.initialize(this);

        LauncherConfig config = LauncherConfig.getInstance(this);
        SearchConfig.getInstance(this);
        // A saved column or row count wins over the config's. With nothing saved under
        // "iconcolumn", cellCountX is config.cellColumns.
        cellCountX = getSharedPreferences("iconcolumn", MODE_PRIVATE).getInt("iconcolumnvalues", config.cellColumns);
        cellCountY = getSharedPreferences("iconrows", MODE_PRIVATE).getInt("iconrowsvalues", config.cellRows);
        toolbarColumns = config.toolbarIconsNumber;
        taskbarColumns = config.taskbarItemsPerPage;
        folderCellCountX = config.hotseatSpanX;
        // Folders take the hotseat span from the config. folderPageRows always matches
        // folderCellCountY.
        folderCellCountY = folderPageRows = config.hotseatSpanY;
        // The garden grid copies the desktop grid, so hidden apps are laid out like the pages.
        gardenCellCountX = gardenColumnCount = cellCountX;
        gardenCellCountY = cellCountY;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // the icon size the desktop maps drag points with
        LauncherUtils.ensureInitialized(this);
        // Runs after ensureInitialized, so the icon width it reads has already been set up.
        DeviceMetrics.fitColumns(cellCountX, LauncherUtils.getIconWidth());

        // Published as sHandler before any view exists, so code that runs during the rest of setup
        // can already post to it.
        sHandler = handler = new LauncherHandler(this);
        inflater = getLayoutInflater();
        appLock = new LockController(this, "garedn", null);
        lockController = new LockController(this, "garedn", null);
        lockController.setLockActivities(null, VerifyIPhoneLockPasswordActivity.class);
        itemDispatcher = new ItemDispatcher(this);
        downloadCallback = new ItemTextUpdater(this);
        initPlugins();
        // Listening that starts here is stopped in onDestroy.
        SmsCounterHolder.unreadSmsCounter.listen(this);

        // Read before the layout inflates, so page transitions follow the setting from the first
        // scroll.
        sAnimatePages = SettingsHelper.getInstance(this).getPreferences().getBoolean("effects_ani_switch", true);

        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setOnClickListener(new HomeClickListener(this));
        workspace = (Workspace) findViewById(R.id.workspace);
        // Needs the workspace found just above, and it puts the widget page at child index 0 of
        // the workspace.
        initWidgetPage();
        // The dock uses the workspace's icon metrics so its icons match the pages'. It is added to
        // the workspace's parent with the dock_height dimension as its height.
        toolbar = new ToolbarLayout(this, workspace.iconMetrics);
        ((ViewGroup) workspace.getParent()).addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dock_height)));
        // The task bar takes workspace.iconMetrics as well, so this call must come after the
        // workspace is found.
        initTaskView();
        // the workspace adds its first screen before the loader's items arrive
        workspace.initializeDelayedViews();
        // the search page goes in left of the first screen; WorkspaceHandler keeps this stand-in's
        // visibility, hidden while the setting is off
        workspace.searchView = new View(this);
        workspace.setSearchPageVisible(SettingsHelper.getInstance(this).getPreferences().getBoolean("searching_page_enable", true));
        workspace.handler.sendEmptyMessage(100);
        hiddenAppsView = (GardenView) findViewById(R.id.garden);
        // GuardHost ties the garden and its guard to the workspace. The same object is the
        // listener of the garden button in the launcher menu.
        gardenHost = new GuardHost(hiddenAppsView, (GardenGuardView) findViewById(R.id.garden_guard), workspace);

        hotWordsRunnable = new HotWordsRefreshRunnable(this);
        // Posted rather than run, so the first refresh happens after onCreate has returned.
        handler.post(hotWordsRunnable);

        // the app classifier copies its database now, so that the first folder made is named
        AppClassifier.getInstance(this);
        // the hub's notes: fetched in the background unless today's are cached (NotificationFetcher)
        NotificationCache.getInstance(getApplicationContext());
        initAppHub();
        // The loader starts only after every view, handler and controller above exists, because
        // its results are bound into them.
        model.startLoader();
        // The watch thread gets the same handler that is published as sHandler.
        new LoaderWatchThread((LauncherHandler) handler, "LoaderWatch").start();
        // the first run opens the guide over the home screen
        if (LauncherUtils.isFirstRun(this)) {
            // The version is recorded before the guide opens.
            LauncherUtils.recordVersion(this);
            startActivity(new Intent(this, GuidedFollower.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the launcher means no menu of its own is showing any more.
        dialogShowing = false;
        visible = true;
        // Badges are rebuilt every time the launcher returns, picking up the inbox count as it is
        // now.
        updateUnreadBadges();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        // A drag still running when the launcher leaves the front is cancelled, so no icon stays
        // lifted.
        DragController.getInstance().cancelDrag();
    }

    /** The home key, pressed while the launcher shows. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // Only ACTION_MAIN counts as the home key here. Any other intent is passed to super
            // alone.
            onHomeClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static references are dropped so code outside cannot reach this destroyed activity
        // through them.
        sHandler = null;
        ((LauncherApplication) getApplication()).setLauncher(null);
        releasePlugins();
        SmsCounterHolder.unreadSmsCounter.stopListening(this);
    }

    LauncherModel getModel() {
        return model;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The pages, with the search page as child 0. */
    public Workspace getPageView() {
        return workspace;
    }

    static boolean isLandscape() {
        return landscape;
    }

    /** Whether the launcher is in front, between onResume and onPause. */
    public static boolean isLauncherVisible() {
        return visible;
    }

    /** Folders made by dropping one icon on another take the apps' category as their title. */
    static boolean isSmartFolderNameEnabled() {
        return true;
    }

    boolean isWorkspaceReady() {
        // Ready means the workspace exists and its delayed views have been set up, which onCreate
        // starts. bindItems and bindAtomItem queue items while this is false.
        return workspace != null && workspace.isDelayedViewsInitialized();
    }

    /** The screen the pages are scrolling to, negative when they are at rest. */
    int getTargetScreen() {
        return workspace.getTargetScreen();
    }

    /** Icon view for the item, inflated from layoutId; a tap launches the item or opens the folder. */
    public View createShortcut(int layoutId, ViewGroup parent, ItemInfo info) {
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(layoutId, parent, false);
        favorite.setTag(info);
        favorite.setText(info.getTitle());
        // The badge is taken from unreadBadge as it stands now. Later counts reach this icon
        // through updateUnreadBadges.
        showBadge(favorite);
        // Linking the view to the item lets detachViews, bindAppsUpdated and updateUnreadBadges
        // find it later.
        info.addAttachedView(favorite);
        IconCache.getInstance(null).updateIcon(favorite, false);
        // Folder icons go to this activity's onClick, hub items to whatever appHubClickListener
        // picks, and every other item to ItemLaunchClickListener.
        favorite.setOnClickListener(info instanceof FolderInfo ? this : info instanceof AppHubItemInfo
                ? appHubClickListener((AppHubItemInfo) info, favorite) : new ItemLaunchClickListener(this, (AtomItemInfo) info, favorite));
        favorite.setOnLongClickListener(this);
        // The touch listener catches the delete emblem in edit mode. Outside edit mode onTouch
        // returns false, so clicks and long presses go through.
        favorite.setOnTouchListener(this);
        return favorite;
    }

    /** Launches the item from its icon v and records the click; in edit mode a tap launches nothing. */
    void launchItem(AtomItemInfo info, View v) {
        if (isEditMode()) {
            return;
        }
        Intent intent = info.getIntent();
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        // The icon's rectangle on screen goes with the intent as its source bounds. A 96 by 96
        // icon at (40, 200) gives Rect(40, 200, 136, 296).
        intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
        long now = System.currentTimeMillis();
        // the task bar shows the apps started, the last one first (ItemTimeComparator)
        info.setTaskbarOrderAndSave(this, now);
        // The same timestamp goes to the task bar order and to AtomItemUpdater, so both record one
        // moment.
        new AtomItemUpdater(info, this, now).start();
        // Browser shortcuts are recognised by the intent's "type" extra. They open through
        // openBrowser and never reach startActivitySafely here.
        if (ShortcutRegistry.browserShortcutName.equals(intent.getStringExtra("type"))) {
            openBrowser(info);
            return;
        }
        startActivitySafely(intent, info);
    }

    /**
     * The browser shortcut opens the browser saved in the settings ("ralvoto_page_browser"), at
     * the navigation page while "ralvoto_home_page" is on; with none saved, the installed browsers
     * are offered with the home-page box, and the one picked is saved and opened.
     */
    void openBrowser(AtomItemInfo info) {
        SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();
        String saved = prefs.getString("ralvoto_page_browser", null);
        if (saved == null) {
            // With no browser saved, the dialog offers every activity that can view an http URI.
            final PackageManager pm = getPackageManager();
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.add_list_item,
                    pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows come from add_list_item and are used as TextViews. Each row shows the
                    // activity's label instead of the ResolveInfo's text.
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setText(getItem(position).loadLabel(pm));
                    return row;
                }
            });
            list.setOnItemClickListener(new BrowserPickListener(this, prefs, true));
            CheckBox box = new CheckBox(this);
            box.setText(R.string.home_page_navigation);
            box.setTextColor(0xff000000);
            // The box starts checked when nothing is saved, matching the default of true used when
            // opening below.
            box.setChecked(prefs.getBoolean("ralvoto_home_page", true));
            box.setOnCheckedChangeListener(new HomePageCheckListener(this, prefs));
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(box);
            content.addView(list);
            // the box and the list at their whole height, every browser shown
            new IosLikeDialogBuilder(this).setTitleResId(R.string.browser_shortcut_choose).setCustomView(content)
                    .setCustomHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setNegativeButton(R.string.cancel, null).show();
            return;
        }
        try {
            // The saved value is an intent URI, parsed with flags 0.
            Intent intent = Intent.parseUri(saved, 0);
            if (prefs.getBoolean("ralvoto_home_page", true)) {
                // With the home-page setting on, the navigation URL replaces whatever data the
                // saved intent carried.
                intent.setData(Uri.parse(SearchConfig.buildNavUrl(this)));
            }
            startActivitySafely(intent, info);
        } catch (URISyntaxException e) {
            // A saved value that cannot be parsed is only logged. Nothing opens and no toast
            // shows.
            Logger.error(TAG, "Unable to read the browser " + saved);
        }
    }

    /** Starts the intent through the app lock; a missing or forbidden activity only shows a toast. */
    void startActivitySafely(Intent intent, Object tag) {
        // NEW_TASK is added here for every caller, so callers need not set it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The launch goes through launchGuarded. Either failure below leaves the launcher as
            // it was, with a toast and a log line.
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
        // The widget page wins whenever findFirstBlank is set and a widget page exists. A null
        // target then searches from a new WorkspaceContextInfo.
        if (findFirstBlank && workspace.widgetPage != null) {
            addToWidgetPage(data, target != null ? target : new WorkspaceContextInfo());
            return;
        }
        if (target == null) {
            target = new WorkspaceContextInfo();
            // A negative current screen is raised to 0, so the search starts at the first screen.
            int screen = findFirstBlank ? 0 : Math.max(0, workspace.getCurrentScreen());
            // Full screens are skipped. A missing screen ends the loop and the shortcut goes
            // there. With screens 0 and 1 full and screen 2 holding 5 items, pageIndex is 2 and
            // cellX is 5.
            while (workspace.getScreenAt(screen) != null && workspace.getScreenAt(screen).isFull()) {
                screen++;
            }
            target.pageIndex = screen;
            // cellX is the item count, which is the slot after the last icon. A screen that does
            // not exist yet gives 0.
            target.cellX = workspace.getScreenAt(screen) != null ? workspace.getScreenAt(screen).getItemCount() : 0;
        }
        // Only an AtomItemInfo result is bound and brought into view. Any other result is left to
        // the model.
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
        // The result comes back to onActivityResult under REQUEST_THEMES, and on RESULT_OK
        // restartWithSavedTheme runs.
        startActivityForResult(new Intent(this, ThemeManagerActivity.class), REQUEST_THEMES);
    }

    /** Opens the about screen, the hub's about row. */
    public void showAbout() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /** The system's chooser of SET_WALLPAPER: the app's own wallpapers, the themes', others. */
    void showWallpaperPicker() {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                getText(R.string.wallpaper_picker)));
    }

    /**
     * The theme manager saved a theme: while the progress shows, the launcher restarts through its
     * alarm, and on start the saved theme draws the icons.
     */
    void restartWithSavedTheme() {
        new ThemeProgressThread(this, "theme-progress", this).start();
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // The PendingIntent opens this launcher again. ThemeControl gets it together with the
        // theme and maker saved in the "settings" preferences, the maker defaulting to 0.
        PendingIntent restart = PendingIntent.getActivity(this, 0, new Intent(this, Launcher.class), 0);
        ThemeControl.restartLauncher(this, prefs.getString("current_theme", null),
                prefs.getInt("current_maker", 0), restart);
    }

    void onLoaderWatchStart() {
        loading = true;
    }

    void onLoaderFinished() {
        setLoading(false);
        // Items bound before the workspace was ready are placed now. The runnable is posted, so it
        // runs after the current message.
        if (pendingItems != null || pendingInfo != null) {
            handler.post(new PendingWorkspaceRunnable(this));
        }
    }

    void onPendingItemsAdded() {
        // A layout pass shows the items that were just placed.
        workspace.requestLayout();
    }

    // ------------------------------------------------------------------
    // Drag, edit mode and the icon menu
    // ------------------------------------------------------------------

    private static boolean editMode;
    // page transitions end on the current page (the animation effects setting)
    static boolean sAnimatePages = true;
    DragLayer dragLayer;
    // the launcher's menu shows; cancelling it or coming back to the launcher clears it
    boolean dialogShowing;
    boolean animationIdle = true;
    boolean transitionDone;
    Dialog itemMenuDialog;
    // the garden of hidden apps and its guard, opened from the launcher's menu
    GardenView hiddenAppsView;
    GuardHost gardenHost;
    // where the shortcuts the launcher adds itself go; null: the first page with room
    WorkspaceContextInfo shortcutTarget;
    // the icon under a drag, where the drag began and whether the finger has left that place
    private View dragIcon;
    private final Point dragStart = new Point();
    private boolean dragMoved;

    /** Edit mode: the icons shake and show their delete emblem, and a tap launches nothing. */
    static boolean isEditMode() {
        return editMode;
    }

    static void setEditMode(boolean edit) {
        // The launcher comes from the application, so a call made before any launcher exists, or
        // after onDestroy, only sets the flag.
        editMode = edit;
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        if (launcher != null) {
            launcher.applyEditMode();
        }
    }

    /**
     * Sets the icons of the pages and the dock shaking, or still, as edit mode is. Under the task
     * view they keep still: the edit mode is its bar's (LongPressRunnable).
     */
    void applyEditMode() {
        if (taskView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Every workspace screen, then the dock, is told to start or stop editing. The garden's
        // layouts are not touched here.
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            applyEditMode(workspace.getScreenAt(i));
        }
        applyEditMode(toolbar);
    }

    private void applyEditMode(CellLayout layout) {
        if (editMode) {
            layout.startEditing();
        } else {
            layout.stopEditing();
        }
    }

    static boolean canRename() {
        return true;
    }

    /** While the pages slide, a drag is not handed to another page. */
    boolean isWorkspaceLocked() {
        return !workspace.isScrollerFinished();
    }

    /** The app lock needs a pattern or a password to be set. */
    boolean isAppLockEnabled() {
        return appLock.isLockSet();
    }

    /** A long press on an icon starts edit mode and drags the icon. */
    @Override
    public boolean onLongClick(View v) {
        DragController drag = DragController.getInstance();
        // No second drag starts while one runs, and only icons sitting directly in a CellLayout
        // can be dragged. Returning false lets the long press go on as usual.
        if (drag.dragActive || !(v.getParent() instanceof CellLayout)) {
            return false;
        }
        if (!isEditMode()) {
            setEditMode(true);
        }
        v.clearAnimation();
        dragIcon = v;
        // dragStart is read from the drag state's offset before startDrag. dispatchTouchEvent
        // compares later touches with it to tell a tap from a move.
        dragStart.set(drag.getDragState().getOffset().x, drag.getDragState().getOffset().y);
        dragMoved = false;
        // The icon's own layout is the drop target the drag starts from.
        drag.startDrag(v, (DropTarget) v.getParent());
        // the views that saw the touch begin let it go: the drag takes the rest
        long now = SystemClock.uptimeMillis();
        // A cancel event made now, at point (0, 0).
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // super is called directly because this class's dispatchTouchEvent would hand the cancel
        // to the DragController once the drag is active.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** In edit mode a touch on an icon's delete emblem deletes its item. */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!isEditMode() || !(v instanceof BubbleTextView)) {
            return false;
        }
        BubbleTextView icon = (BubbleTextView) v;
        // On a down over the emblem, the emblem dims to alpha 128 of 255 and the touch is taken,
        // so no click or long press starts.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (icon.hitEmblem(ev.getX(), ev.getY())) {
                icon.setEmblemLTAlpha(128);
                icon.invalidate();
                return true;
            }
        } else if (icon.isEmblemPressed()) {
            // Later events count only while the emblem is pressed. An up or a cancel restores full
            // alpha, and only an up still over the emblem deletes. Moves are consumed and change
            // nothing.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                icon.setEmblemLTAlpha(255);
                icon.invalidate();
                if (ev.getAction() == MotionEvent.ACTION_UP && icon.hitEmblem(ev.getX(), ev.getY())) {
                    deleteItem(icon);
                }
            }
            return true;
        }
        // Touches anywhere else return false, so the icon still gets its click and long press.
        return false;
    }

    /** A shortcut leaves the home screen and the database; for an app the system asks to uninstall it. */
    void deleteItem(View v) {
        // Only AtomItemInfo tags are deleted. Folders and any other tag are left alone.
        if (!(v.getTag() instanceof AtomItemInfo)) {
            return;
        }
        AtomItemInfo info = (AtomItemInfo) v.getTag();
        if (info instanceof AppHubItemInfo) {
            // Hub items go through the same listener as the hub's remove button, called directly
            // with this view.
            new AppHubRemoveClickListener(this, (AppHubItemInfo) info, v).onClick(v);
            return;
        }
        if (info instanceof AppItemInfo) {
            String pkg = info.getIntent().getComponent().getPackageName();
            // An app's item is not removed here. Only the system's uninstall screen opens for its
            // package.
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null)));
            return;
        }
        // The model forgets the item, its views go, empty screens go, and then the cells of the
        // icons that moved up are saved.
        model.removeItem(info);
        detachViews(info);
        workspace.updateScreens();
        saveItemPositions();
    }

    /**
     * During a drag every touch goes to the DragController, in DragLayer coordinates. A lift
     * where the drag began opens the icon's menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DragController drag = DragController.getInstance();
        if (!drag.dragActive) {
            return super.dispatchTouchEvent(ev);
        }
        int[] origin = new int[2];
        dragLayer.getLocationInWindow(origin);
        // Event coordinates minus the drag layer's window position give drag layer coordinates. A
        // touch at (300, 500) with the layer at (0, 75) gives (300, 425).
        int x = (int) ev.getX() - origin[0];
        int y = (int) ev.getY() - origin[1];
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        // dragMoved latches. Once any touch goes past the touch slop from dragStart, it stays true
        // for the rest of the drag.
        dragMoved |= Math.abs(x - dragStart.x) > slop || Math.abs(y - dragStart.y) > slop;
        drag.onTouchEvent(ev.getAction(), x, y);
        // An up that never passed the slop is a long press without a move, so the icon's menu
        // opens after the controller has handled the up.
        if (ev.getAction() == MotionEvent.ACTION_UP && !dragMoved && dragIcon.getTag() instanceof AtomItemInfo) {
            showItemMenu(dragIcon, (AtomItemInfo) dragIcon.getTag());
        }
        // Every touch is consumed while dragging, so views below see none of them.
        return true;
    }

    /** After a drag: pushed-out icons find their page, empty pages go and the places are saved. */
    void onDropCompleted(View view) {
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            // Only DesktopLayout screens hold a pending view. Other screens are skipped.
            if (workspace.getScreenAt(i) instanceof DesktopLayout) {
                ((DesktopLayout) workspace.getScreenAt(i)).flushPendingView();
            }
        }
        // Pending views are flushed first so updateScreens sees where every icon ended up, before
        // empty screens go and the places are saved.
        workspace.updateScreens();
        saveItemPositions();
        // Edit mode is applied again, so icons that landed in a new layout start or stop shaking
        // like the rest.
        applyEditMode();
    }

    /** Writes the place of each icon whose page, cell or container changed to the database. */
    void saveItemPositions() {
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            // Desktop screens are saved with container -100 and their index as the screen. The
            // dock is saved as screen 0, and the garden uses container -200 with its own screen
            // index.
            savePositions(workspace.getScreenAt(i), -100L, i);
        }
        savePositions(toolbar, LauncherModel.CONTAINER_DOCK, 0);
        for (int i = 0; i < hiddenAppsView.getScreenCount(); i++) {
            savePositions((CellLayout) hiddenAppsView.getScreenView(i), -200L, i);
        }
    }

    private void savePositions(CellLayout layout, long container, int screen) {
        // A null layout saves nothing. The cell saved is the child index, so an icon's place is
        // its order in the layout: the third child gets cellX 2.
        for (int i = 0; layout != null && i < layout.getItemCount(); i++) {
            ItemInfo info = (ItemInfo) layout.getChildAt(i).getTag();
            // a folder's container is its own slot
            long to = info instanceof FolderInfo ? info.getContainer() : container;
            // Only items whose container, screen or cell changed are written.
            if (info.getContainer() != to || info.getScreen() != screen || info.getCellX() != i) {
                // The fields are set before the write runs, so the item in memory is current at
                // once. The write runs on the worker thread and keeps the item's cellY.
                info.setContainer(to);
                info.setScreen(screen);
                info.setCellX(i);
                LauncherModel.runOnWorkerThread(new ItemPositionTask(this, info, screen, i, info.getCellY()));
            }
        }
    }

    // ------------------------------------------------------------------
    // Folders
    // ------------------------------------------------------------------

    // how long a dragged icon rests on a folder before the folder opens
    static final int FOLDER_OPEN_DELAY = 800;
    // a folder open is asked for and not withdrawn yet (FolderOpenRunnable)
    boolean pendingFolderOpen;
    // the open folder's pages, in the folder view; null until a folder first opens
    FolderLayout folderLayout;

    /** Whether the launcher is in front, between onResume and onPause. */
    static boolean isActive() {
        return visible;
    }

    /** A tap on a folder's icon opens the folder. */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof AppHubFolderInfo) {
            // A hub folder also runs the network check's click, then opens like any other folder.
            new NetworkCheckClickListener(this).onClick(v);
        }
        // The view must be a BubbleTextView tagged with a FolderInfo, because every tap that
        // reaches here is treated as a folder open.
        requestFolderOpen((BubbleTextView) v, 0);
    }

    /** Opens the folder of icon after delay ms, unless the request is withdrawn before. */
    void requestFolderOpen(BubbleTextView icon, int delay) {
        pendingFolderOpen = true;
        workspace.setFolderOpening(true);
        // Even with delay 0, as from onClick, the folder opens on a later message and not during
        // the tap.
        handler.postDelayed(new FolderOpenRunnable(this, (FolderInfo) icon.getTag(), icon), delay);
    }

    void openFolder(FolderInfo info, BubbleTextView icon) {
        // The folder view is inflated once and reused. The first open also makes it the hub's
        // view.
        if (folderLayout == null) {
            View folderView = inflater.inflate(R.layout.folder, dragLayer, false);
            folderView.setOnClickListener(new HomeClickListener(this));
            // over the pages and the dock, under the icon a drag carries
            dragLayer.addView(folderView, 1);
            folderLayout = (FolderLayout) folderView.findViewById(R.id.folder_pages);
            folderLayout.setTitleInput((EditText) folderView.findViewById(R.id.folder_title));
            appHubView = folderLayout;
        }
        // Any open folder closes first, so opening another replaces it. updateAppHub reopens the
        // hub this way to show its new contents.
        folderLayout.closeFolder();
        folderLayout.open(info, icon);
    }

    /** The icon dropped on has become the folder's icon: a tap now opens the folder. */
    void onFolderCreated(FolderInfo folder, BubbleTextView icon) {
        ((ItemInfo) folder.getItem(0)).removeAttachedView(icon);
        // The icon belonged to the folder's first item. It moves to the folder, so updates and
        // removals of the folder reach it.
        folder.addAttachedView(icon);
        // A tap now goes to onClick and opens the folder instead of launching the former item.
        icon.setOnClickListener(this);
        // the title the apps' category gave, and the items' places in the folder
        ContentValues values = new ContentValues();
        // The folder's title and its items' places are written to values, then to the model.
        folder.writeToValues(values);
        model.writeValues(folder, values);
        folder.saveIfNeeded();
    }

    /** The folder's icons draw its first items again; the loader calls this on its thread. */
    @Override
    public void onItemAdded(AtomItemInfo item, final FolderInfo folder) {
        handler.post(new Runnable() {
            public void run() {
                // If the open folder is this one, its preview is redrawn. Otherwise every icon of
                // the folder reloads its image.
                if (folderLayout != null && folderLayout.info == folder) {
                    folderLayout.updatePreview();
                } else if (folder.getAttachedViews() != null) {
                    for (View v : folder.getAttachedViews()) {
                        IconCache.getInstance(null).updateIcon((BubbleTextView) v, true);
                    }
                }
            }
        });
    }

    /** An emptied folder leaves the home screen and the database; one item left keeps it. */
    @Override
    public void onItemRemoved(AtomItemInfo item, FolderInfo folder) {
        // Only size 0 removes the folder. Any other size, even 1, only redraws it through
        // onItemAdded.
        if (folder.size() == 0) {
            detachViews(folder);
            model.removeFromWorkspace(folder, true);
            workspace.updateScreens();
        } else {
            onItemAdded(item, folder);
        }
    }

    // ------------------------------------------------------------------
    // App hub: the folder of recommended apps (recommend.ActivityCollector). The start asks the
    // licence check whether the hub's removal was bought (AppHubManager.removeFlag); its listener
    // answers with message 25 (refused: the hub stands and fetches its list) or 33 (licensed: the
    // hub goes).
    // ------------------------------------------------------------------

    static final String REMOVE_APP_HUB = "V3RemoveAppHub";
    static final String APP_HUB_ACTION = "mobi.ralvoto.launcher6i.hub.application.folder";
    // a user's fetch (NetworkCheckClickListener) waits two minutes for the next (ReenableDelayRunnable)
    static boolean sAppHubRequestAllowed = true;
    // the folder view that shows the hub when it is open
    FolderLayout appHubView;

    void initAppHub() {
        // Starts the licence check. The answer comes back later as message 25 or 33, as the
        // section comment says.
        AppHubManager.getInstance(this).removeFlag(REMOVE_APP_HUB);
    }

    /** Message 25: the hub folder stands on the home screen, and the collector fetches its list. */
    void prepareAppHub() {
        ActivityCollector collector = ActivityCollector.getInstance(this, this);
        // The folder is made only when neither the icon cache nor the collector's database knows
        // it, so a repeated message 25 does not add a second hub.
        if (IconCache.getInstance(null).getRecommendFolder() == null && !collector.isAppHubInDb()) {
            Intent mark = new Intent(APP_HUB_ACTION).putExtra("mobi.ralvoto.launcher.shortcut", AppHubFolderInfo.class.getName());
            WorkspaceContextInfo target = new WorkspaceContextInfo();
            // nextFreeIndex gives one flat slot across the desktop pages, and the next two lines
            // split it into a page and a cell.
            int index = model.nextFreeIndex(-100L);
            // With a 4 by 4 grid of 16 cells, index 37 gives page 2 (37 / 16) and cell 5 (37 %
            // 16).
            target.pageIndex = index / (cellCountX * cellCountY);
            target.cellX = index % (cellCountX * cellCountY);
            ArrayList one = new ArrayList();
            // The inner intent carries the hub action and the AppHubFolderInfo class name, and the
            // hub's name becomes the shortcut name.
            one.add(model.addShortcut(this, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, mark)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.hub_name)), target));
            bindItems(one, false);
        }
        // The fetch runs whether or not the folder was just made. Its list comes back through
        // onDataChanged.
        collector.fetchAppHub();
    }

    /** Message 33: the hub's removal is licensed, the folder leaves the home screen. */
    void removeAppHub() {
        FolderInfo hub = IconCache.getInstance(null).getRecommendFolder();
        if (hub != null) {
            // A copy of the contents is walked, so removals made during the loop do not touch the
            // list being iterated.
            for (Object o : new ArrayList(hub.getSortedContents())) {
                model.removeItem((AtomItemInfo) o);
            }
            detachViews(hub);
            // The items leave the model first, then the folder's views and the folder itself.
            // Empty screens go last.
            model.removeFromWorkspace(hub, true);
            workspace.updateScreens();
        }
    }

    /** The collector has its list (ListNotifier, on its task's thread). */
    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateAppHub();
            }
        });
    }

    /**
     * The hub folder holds the collector's apps, by title: new ones join with their APK's and
     * icon's URLs, those no longer listed leave.
     */
    void updateAppHub() {
        FolderInfo hub = IconCache.getInstance(null).getRecommendFolder();
        if (hub == null) {
            return;
        }
        // gone starts with every current item, keyed by title. Each title the collector still
        // lists is taken out, so what is left at the end gets removed. Two items with the same
        // title keep only the last one in the map.
        HashMap<String, AtomItemInfo> gone = new HashMap<String, AtomItemInfo>();
        for (Object o : hub.getSortedContents()) {
            gone.put(((AtomItemInfo) o).getTitle(), (AtomItemInfo) o);
        }
        for (Object o : ActivityCollector.getInstance(this, this).getAppHubItems(this)) {
            IntentEntry entry = (IntentEntry) o;
            if (gone.remove(entry.getLabel()) == null) {
                // A title not found in gone is new. Its item is built from the entry's intent,
                // with the tag as the APK URL and the subtitle as the icon URL.
                Intent intent = entry.getIntent().putExtra("mobi.ralvoto.launcher.apkurl", entry.getTag())
                        .putExtra("mobi.ralvoto.launcher.iconurl", entry.getSubtitle());
                AtomItemInfo item = (AtomItemInfo) LauncherModel.createItem(intent, intent);
                item.setTitle(entry.getLabel());
                // The folder places the item before it is saved with that screen.
                hub.addAndPlace(item);
                model.saveItem(this, item, item.getScreen());
            }
        }
        for (AtomItemInfo item : gone.values()) {
            hub.remove(item);
            model.removeItem(item);
            detachViews(item);
        }
        // An open hub is reopened so its pages show the new list.
        if (folderLayout != null && folderLayout.info == hub) {
            openFolder(hub, folderLayout.folderIcon);
        }
    }

    /** A tap on a hub app downloads it (AppHubLinkClickListener); unknown to the collector, it launches. */
    View.OnClickListener appHubClickListener(AppHubItemInfo info, View v) {
        // The lookup uses the item's custom label.
        RecommendRecord entry = ActivityCollector.getInstance(this, this).findAppInfo(info.getCustomLabel());
        return entry != null ? new AppHubLinkClickListener(this, info, entry, info.getCustomLabel())
                : new ItemLaunchClickListener(this, info, v);
    }

    /** Home leaves edit mode, or brings the pages back. */
    void onHomeClick() {
        // One step per press: an open folder closes, otherwise edit mode ends, otherwise the pages
        // come back.
        if (folderLayout != null && folderLayout.isOpen()) {
            folderLayout.closeFolder();
        } else if (isEditMode()) {
            setEditMode(false);
        } else if (hiddenAppsView != null) {
            handler.post(new ShowWorkspaceRunnable(this));
        }
    }

    /** The icon's menu: a list of the actions ItemContextMenuListener carries out. */
    void showItemMenu(View v, AtomItemInfo info) {
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.rename_button));
        // Items in the garden (container -200) get the unhide row, and all others get the hide
        // row.
        rows.add(getString(info.getContainer() == -200L ? R.string.unhide_button : R.string.hide_button));
        rows.add(getString(R.string.applock_list_title));
        rows.add(getString(LauncherApplication.isIconDesignerEnabled() ? R.string.design : R.string.replace));
        rows.add(getString(R.string.add_shortcut_button));
        // The review row is last and only for apps, so the other rows keep the same positions for
        // every item.
        if (info instanceof AppItemInfo) {
            rows.add(getString(R.string.appliction_review));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new ItemContextMenuListener(this, v, info));
        itemMenuDialog = new Dialog(this);
        itemMenuDialog.setTitle(info.getTitle());
        itemMenuDialog.setContentView(list);
        itemMenuDialog.setOnCancelListener(new DialogCancelResetListener(this));
        itemMenuDialog.show();
    }

    /** The rename dialog: a field with the title; OK applies it (RenameClickListener). */
    void showRenameDialog(View v, AtomItemInfo info) {
        EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setSingleLine();
        text.setText(info.getTitle());
        new IosLikeDialogBuilder(this).setTitleResId(R.string.rename_button).setCustomView(text)
                .setPositiveButton(android.R.string.ok, new RenameClickListener(this, text, info, v))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Tells where hidden apps go; the box keeps the prompt from showing again (HidePromptCheckListener). */
    void showHidePrompt(SharedPreferences preferences) {
        CheckBox box = new CheckBox(this);
        box.setId(android.R.id.checkbox);
        box.setText(R.string.hide_prompt_check);
        new IosLikeDialogBuilder(this).setTitleResId(R.string.hide_button).setMessageResId(R.string.hide_prompt)
                .setCustomView(box).setPositiveButton(android.R.string.ok, new HidePromptCheckListener(this, box, preferences))
                .show();
    }

    /** A hidden item's icons leave the home screen; an item no longer hidden comes back on it. */
    void applyHidden(AtomItemInfo info, boolean hidden) {
        if (hidden) {
            detachViews(info);
            workspace.updateScreens();
            saveItemPositions();
        } else {
            bindAtomItem(info);
        }
        if (hiddenAppsView != null) {
            // The garden reloads either way, so it gains or loses the item.
            hiddenAppsView.reloadItems();
        }
    }

    /** The app's page in the market. */
    void showAppReview(AtomItemInfo info) {
        String pkg = info.getIntent().getComponent().getPackageName();
        // A market URI for the package. When no app opens it, startActivitySafely shows its toast.
        startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)), info);
    }

    /** The garden closes and the pages fade back in. */
    void closeHiddenAppsView() {
        // The pages come back first, then fade from transparent to opaque over 300 ms.
        // AnimationEndListener gets the garden and the workspace for the end.
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        fade.setAnimationListener(new AnimationEndListener(this, hiddenAppsView, workspace, true));
        new ShowWorkspaceRunnable(this).run();
        workspace.startAnimation(fade);
    }

    void dismissPopups() {
        if (itemMenuDialog != null) {
            itemMenuDialog.dismiss();
        }
    }

    /** The home screen as the wallpaper previews show it over a wallpaper: the page and the dock. */
    public void drawWallpaperOverlay(Canvas canvas, View view) {
        // The scale maps the drag layer's width onto the preview's, so a 270 px preview of a 1080
        // px screen draws at 0.25. Math.max keeps a zero width from dividing by zero.
        float scale = (float) view.getWidth() / Math.max(1, dragLayer.getWidth());
        CellLayout page = workspace.getScreenAt(Math.max(0, workspace.getCurrentScreen()));
        for (CellLayout layout : new CellLayout[] { page, toolbar }) {
            if (layout != null) {
                int[] origin = { 0, 0 };
                // origin becomes the layout's top left in drag layer coordinates, so each layout
                // is drawn where it sits on screen before the scale applies.
                DragController.getInstance().toLocalCoords(layout, origin);
                // save and restore around each layout keep one layout's scale and translation from
                // adding to the next.
                canvas.save();
                canvas.scale(scale, scale);
                canvas.translate(origin[0], origin[1]);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** The menu key opens the launcher's menu. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showLauncherMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The launcher's menu: the wallpaper (WallpaperPasswordClickListener) and the garden of hidden apps. */
    void showLauncherMenu() {
        dialogShowing = true;
        new IosLikeDialogBuilder(this).setTitleResId(R.string.launcher_menu)
                .setPositiveButton(R.string.wallpaper_picker, new WallpaperPasswordClickListener(this))
                .setNegativeButton(R.string.garden_list_title, gardenHost).show()
                .setOnCancelListener(new DialogCancelResetListener2(this));
    }


    // ------------------------------------------------------------------
    // The task view: the bar of the apps started and the quick switches
    // ------------------------------------------------------------------

    private static boolean taskbarEditMode;
    TaskView taskView;
    /**
     * Uptime of the last back press that did not open the task view, or 0 after one did.
     */
    private long lastBackTime;

    private void initTaskView() {
        taskView = (TaskView) findViewById(R.id.task_view);
        taskView.bindViews(taskView);
        taskView.getTaskbar().setLauncher(this);
        taskView.getTaskbar().setConfig(workspace.iconMetrics);
        taskView.updateWidget();
    }

    public TaskView getTaskView() {
        return taskView;
    }

    /** Edit mode of the task bar: its icons shake and a tap on the emblem closes the app. */
    static boolean isTaskbarEditMode() {
        return taskbarEditMode;
    }

    static void setTaskbarEditMode(boolean edit) {
        taskbarEditMode = edit;
    }

    /**
     * Back closes the task view; a second back within the double-tap time opens it, where
     * LauncherConfig.doubleBackToShowTaskbar says so. The home screen itself never closes.
     */
    @Override
    public void onBackPressed() {
        if (taskView.getVisibility() == View.VISIBLE) {
            closeTaskView();
            return;
        }
        long now = SystemClock.uptimeMillis();
        // With a 300 ms double-tap timeout, presses at 1000 and 1250 open the task view. A first
        // press, with lastBackTime still 0, never does.
        if (LauncherConfig.getInstance(this).doubleBackToShowTaskbar
                && lastBackTime > 0 && now - lastBackTime <= ViewConfiguration.getDoubleTapTimeout()) {
            // Reset to 0 so a third press starts over instead of pairing with the second.
            lastBackTime = 0;
            showTaskView();
        } else {
            lastBackTime = now;
        }
    }

    /**
     * The task view slides up over the home screen, drawn on the launcher's background with the
     * page shown and the dock; a desktop in edit mode leaves it first.
     */
    void showTaskView() {
        if (isEditMode()) {
            setEditMode(false);
        }
        // The background is drawn at the drag layer's full size. The drag layer must be laid out
        // and must have a background drawable.
        Bitmap background = Bitmap.createBitmap(dragLayer.getWidth(), dragLayer.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable wallpaper = dragLayer.getBackground();
        wallpaper.setBounds(0, 0, background.getWidth(), background.getHeight());
        wallpaper.draw(new Canvas(background));
        CellLayout page = workspace.getScreenAt(Math.max(0, workspace.getCurrentScreen()));
        // A current page that is not a DesktopLayout passes null instead.
        taskView.show(background, page instanceof DesktopLayout ? (DesktopLayout) page : null, toolbar);
    }

    void closeTaskView() {
        // TaskViewClosedRunnable is passed as the action for the end of the hide.
        taskView.hide(new TaskViewClosedRunnable());
    }

    /** Nothing on the desktop moves while the task view slides: a drag and the icon menu end. */
    void prepareTaskViewAnimation() {
        DragController.getInstance().cancelDrag();
        dismissPopups();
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
            // Dock items are added at the end (index -1) without animation. A dock item that is
            // not an AtomItemInfo is skipped.
            if (info.container == LauncherModel.CONTAINER_DOCK && info instanceof AtomItemInfo) {
                toolbar.addItemView(createShortcut(R.layout.application, toolbar, (AtomItemInfo) info), -1, false);
            } else if (info.container == -100L || info instanceof FolderInfo) {
                // the built-in folder of the first-run layout gets the tool items (ralvoto_tool_icons)
                if (info.getClass() == RalvotoHomeFolderInfo.class && ((FolderInfo) info).size() == 0) {
                    // The class is compared exactly, so only that folder class gets the tool
                    // items, and only while it is empty.
                    ShortcutRegistry.getInstance().addToolItemsToFolder(this, (FolderInfo) info);
                }
                // Atom items whose screen WidgetManager marks as an invalid position go on the
                // widget page, one cell each, when there is one. Everything else waits for the
                // desktop.
                if (workspace.widgetPage != null && WidgetManager.isInvalidPosition(info.getScreen()) && info instanceof AtomItemInfo) {
                    workspace.widgetPage.addItemView(createShortcut(R.layout.application, workspace.widgetPage.contentLayout, (AtomItemInfo) info), info, 1, 1);
                } else {
                    desktop.add(info);
                }
            }
        }
        // When the workspace is ready, the items are placed now. Otherwise they are added to
        // pendingItems, the model is marked as binding, and PendingWorkspaceRunnable tries again.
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
        // A copy of the range from start up to end, so start 4 and end 8 bind items 4 to 7.
        bindItems(new ArrayList(items.subList(start, end)), false);
    }

    @Override
    public void bindAtomItem(AtomItemInfo info) {
        if (!isWorkspaceReady()) {
            // Only one item can wait this way. A second call before the workspace is ready
            // replaces pendingInfo and pendingScreen.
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
        // The provider is looked up by the widget's id. showWidget does nothing without a widget
        // page.
        showWidget(widget, appWidgetManager.getAppWidgetInfo(widget.getAppWidgetId()));
    }

    @Override
    public void bindLoadResult(ListenableBitmapDrawable result) {
        workspace.invalidate();
    }

    /** Apps that were added: their items are bound. */
    @Override
    public void bindAppsAdded(ArrayList items, boolean b) {
        bindItems(items, false);
    }

    /** Apps that were updated: their icons and titles are loaded again. */
    @Override
    public void bindAppsUpdated(ArrayList items) {
        IconCache cache = IconCache.getInstance(null);
        for (Object o : items) {
            ArrayList<View> views = ((ItemInfo) o).getAttachedViews();
            if (views != null) {
                for (View v : views) {
                    ((BubbleTextView) v).setText(((ItemInfo) o).getTitle());
                    // Every view linked to the item gets the new title, then its icon reloaded.
                    cache.updateIcon((BubbleTextView) v, true);
                }
            }
        }
    }

    /** Apps that were removed: their icons leave the pages and the dock. */
    @Override
    public void bindAppsRemoved(ArrayList items) {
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
                // A view whose parent is not a CellLayout is only unlinked from the item.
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
        // commit writes synchronously, so the saved order is in place before the sort.
        // IconSortClickListener reads it back as the checked option.
        SettingsHelper.getInstance(this).getPreferences().edit().putString("icon_sort", String.valueOf(order)).commit();
        ArrayList items = model.sortDesktop(this, order);
        // The views of every sorted item go before the list is bound again in its new order.
        for (Object o : items) {
            detachViews((ItemInfo) o);
        }
        bindItems(items, false);
        workspace.updateScreens();
    }

    /** The backup takes the place of the layout: the present items' views go, the loader binds the backup's. */
    void restoreBackup() {
        ArrayList items;
        // The present items are copied under the list's lock before importBackup runs, so their
        // views can still be found and removed afterwards.
        synchronized (model.workspaceItems) {
            items = new ArrayList(model.workspaceItems);
        }
        if (model.importBackup(this)) {
            // Old views go only when the import succeeded. On failure the layout stays and a toast
            // shows.
            removeItems(items);
        } else {
            Toast.makeText(this, R.string.backup_restore_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The desktop goes back to its first-run layout: the items' views go, the loader builds it anew. */
    void resetItems() {
        ArrayList items;
        synchronized (model.workspaceItems) {
            items = new ArrayList(model.workspaceItems);
        }
        // Unlike restoreBackup, the old views go whatever resetDesktop does.
        model.resetDesktop(this);
        removeItems(items);
    }

    // ---- the icon designer and the original-icon screen (requests 14 and 13 from the icon menu)

    /**
     * The designed item takes the icon picked; the items of the scope take the background, drawn
     * under their icons and saved as pictures, or their default icons again on Restore. The icons
     * are made again and their paths kept in the customicon table.
     */
    void applyIconDesign(Intent data) {
        LauncherApplication app = (LauncherApplication) getApplication();
        IconCache cache = IconCache.getInstance(app);
        IconBackgroundManager backgrounds = new IconBackgroundManager(this);
        AtomItemInfo designed = data.getParcelableExtra("icon_shortcut_info");
        ApplyScope scope = (ApplyScope) data.getSerializableExtra("apply_rules_value_key");
        String picked = IosLikeIconDesignerActivity.pickedIconPath(data);
        String background = data.getStringExtra("background_key");
        boolean restore = data.getBooleanExtra("icon_designer_restore_default_key", false);
        // The whole pass holds the workspaceItems lock, so other code that locks the list waits
        // until every icon is remade.
        synchronized (model.workspaceItems) {
            for (Object o : model.workspaceItems) {
                if (!(o instanceof AtomItemInfo) || !inScope((AtomItemInfo) o, designed, scope)) {
                    continue;
                }
                AtomItemInfo item = (AtomItemInfo) o;
                if (restore) {
                    // Restore clears the custom path for every item in the scope, dropping both a
                    // picked icon and a background.
                    item.setCustomIconPath(null);
                } else {
                    // The picked icon applies only to the designed item, matched by id. Other
                    // items in the scope get only the background.
                    if (picked != null && item.getId() == designed.getId()) {
                        item.setCustomIconPath(picked);
                    }
                    // The background is drawn under the item's current custom icon, which is the
                    // picked one for the designed item, and saved under the item's id. A null path
                    // leaves the icon as it was.
                    String path = background != null ? backgrounds.save(
                            backgrounds.design(app, item, item.getCustomIconPath(), background), item.getId()) : null;
                    if (path != null) {
                        item.setCustomIconPath(path);
                    }
                }
                cache.updateIcon(item);
            }
        }
        if (app.getDbHelper() != null) {
            // Paths are written back to the customicon table only when the database helper exists.
            app.getDbHelper().sync(model.workspaceItems);
        }
    }

    /** Whether the scope takes in the item, with the designed item as the current one. */
    private boolean inScope(AtomItemInfo item, AtomItemInfo designed, ApplyScope scope) {
        // A null scope counts as APPLY_CURRENT, which falls to default: the designed item alone,
        // matched by id.
        switch (scope != null ? scope : ApplyScope.APPLY_CURRENT) {
            case APPLY_ALL:
                return true;
            case APPLY_ALL_APP:
                return item instanceof AppItemInfo;
            case APPLY_ALL_SHORTCUT:
                return !(item instanceof AppItemInfo);
            case APPLY_CURRENT_PAGE:
                // "Current page" means the same container and screen as the designed item, so the
                // dock counts as one page.
                return item.getContainer() == designed.getContainer() && item.getScreen() == designed.getScreen();
            case APPLY_ALL_SYSTEM_APP:
            case APPLY_NON_SYSTEM_APP:
                if (!(item instanceof AppItemInfo)) {
                    return false;
                }
                try {
                    int flags = getPackageManager().getApplicationInfo(item.getIntent().getComponent().getPackageName(), 0).flags;
                    // The FLAG_SYSTEM test is compared with the scope asked for, so system apps
                    // match APPLY_ALL_SYSTEM_APP and the others match APPLY_NON_SYSTEM_APP. A
                    // package that is no longer installed matches neither.
                    return ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) == (scope == ApplyScope.APPLY_ALL_SYSTEM_APP);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            default:
                return item.getId() == designed.getId();
        }
    }

    // ---- hidden apps (HideAppSettingActivity)

    /** The apps of the desktop and the hidden ones. */
    public ArrayList<AtomItemInfo> getHideableItems() {
        ArrayList<AtomItemInfo> result = new ArrayList<AtomItemInfo>();
        synchronized (model.workspaceItems) {
            for (Object o : model.workspaceItems) {
                ItemInfo item = (ItemInfo) o;
                // Hidden items (-200) are kept, along with desktop items (-100) not at a widget
                // page position. Items in other containers, such as the dock, are left out.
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
        } else {
            model.unhideItem(info);
        }
        applyHidden(info, hidden);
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
    /**
     * The widget id between allocation and the configure result, or -1 before the first pick.
     */
    private int pendingWidgetId = -1;

    private void initWidgetPage() {
        // A missing setting counts as mode 1.
        sWorkspaceMode = SettingsHelper.getInstance(this).getPreferences().getInt("widget_layer_mode", 1);
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        // The store is emptied before the loader starts in onCreate, so bindWidget builds it again
        // from the loaded widgets.
        LauncherWidgetStore.getInstance(this).clearWidgets(false);
        // In mode 3, widgetPage stays null, and every path that checks for it skips the widget
        // page.
        if (sWorkspaceMode != 3) {
            workspace.widgetPage = new WidgetScrollContainer(workspace);
            workspace.addView(workspace.widgetPage, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The host hears widget updates only while the activity is started.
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
        // Widget pages are stored as negative page indexes: page 0 gives -100, and page 2 gives
        // -102.
        addTarget.pageIndex = -100 - page;
        // The cell is counted row by row. With 4 columns, cellX 1 and cellY 2 give 9.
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
        // items and labels are filled in the same order, so a row's position selects the matching
        // object for PickItemClickListener.
        showListDialog(new ArrayAdapter<CharSequence>(this, R.layout.add_list_item, labels), new PickItemClickListener(this, items));
    }

    /** A picked provider gets a widget id bound to it, and is configured first if it asks; a shortcut maker is asked for its shortcut. */
    void onItemPicked(Object item) {
        if (item instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo provider = (AppWidgetProviderInfo) item;
            // The id is allocated and bound before any configuration, so the configure activity
            // receives an id already bound to the provider.
            pendingWidgetId = appWidgetHost.allocateAppWidgetId();
            HiddenApiHelper.bindAppWidgetId(appWidgetManager, pendingWidgetId, provider.provider);
            // A provider with a configure activity is added only when that activity returns
            // RESULT_OK. Any other result frees the id in onActivityResult.
            if (provider.configure != null) {
                startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(provider.configure)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId), REQUEST_CREATE_APPWIDGET);
            } else {
                addAppWidget(pendingWidgetId);
            }
        } else {
            ActivityInfo activity = ((ResolveInfo) item).activityInfo;
            // The shortcut maker's answer comes back as REQUEST_CREATE_SHORTCUT and is installed
            // at addTarget.
            startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(activity.packageName, activity.name),
                    REQUEST_CREATE_SHORTCUT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_APPWIDGET) {
            if (resultCode == RESULT_OK) {
                // Uses the single pendingWidgetId, so only one configuration can be in progress at
                // a time.
                addAppWidget(pendingWidgetId);
            } else {
                appWidgetHost.deleteAppWidgetId(pendingWidgetId);
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK) {
            // findFirstBlank true sends the shortcut to the widget page when one exists, and
            // selfInitiated false leaves the shown page as it is.
            installShortcut(data, addTarget, true, false);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getParcelableExtra("appIntent") != null) {
            // the app lock was verified for a locked app from the icon menu, which unlocks it
            String[] key = splitComponent((Intent) data.getParcelableExtra("appIntent"));
            // The two strings from the app intent fill pkgName and className in the where clause.
            getContentResolver().delete(AppLockUris.notifyUri, "pkgName=? AND className=?", key);
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            // the wallpaper password was verified
            showWallpaperPicker();
        } else if (requestCode == REQUEST_THEMES && resultCode == RESULT_OK) {
            // Reached only with RESULT_OK, so a theme manager closed without saving restarts
            // nothing.
            restartWithSavedTheme();
        } else if ((requestCode == 13 || requestCode == 14) && resultCode == RESULT_OK && data != null) {
            // The designer (14) and the original-icon screen (13) return their choice in the same
            // extras.
            applyIconDesign(data);
        }
    }

    /** The bound widget takes free cells of the widget page and is saved; without a provider or room its id goes back. */
    void addAppWidget(int appWidgetId) {
        AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
        WorkspaceContextInfo target = addTarget != null ? addTarget : new WorkspaceContextInfo();
        // computeCellSpan turns the provider's minimum size into cells. Without a provider there
        // is no span.
        int[] span = provider != null ? WidgetManager.computeCellSpan(this, provider.minWidth, provider.minHeight) : null;
        // findPlace fills target with a place for the span. When there is no provider or no room,
        // the id is freed and a toast shows.
        if (span == null || !workspace.widgetPage.findPlace(target, span[0], span[1])) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.widget_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
        info.setTitle(provider.label);
        // Saved as a desktop item (-100) at the widget page screen and cell that findPlace chose.
        info.setContainer(-100L);
        info.setScreen(target.pageIndex);
        info.setCellX(target.cellX);
        info.setSpan(span[0], span[1]);
        info.setInstallTime(System.currentTimeMillis());
        LauncherWidgetStore.getInstance(this).addWidget(info, true);
        showWidget(info, provider);
    }

    private void showWidget(LauncherAppWidgetInfo info, AppWidgetProviderInfo provider) {
        // Without a widget page the widget is only stored, never shown.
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
        // The shortcut is created only after a free cell was found, so a full widget page adds
        // nothing to the database.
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
        // Empty screens go before the widget page is laid out and drawn again.
        refreshWidgets();
    }

    /** After a widget page item has changed: the widget page is laid out and drawn again. */
    void refreshWidgets() {
        if (workspace.widgetPage != null) {
            workspace.widgetPage.refresh();
        }
    }

    // ------------------------------------------------------------------
    // Plugins: the services that answer the plugin intent (PluginManager). The launcher binds
    // them when it starts and hears them through PluginMessageHandler; the plugin settings
    // (ui.ios.PluginSettingActivity) switch them on and off.
    // ------------------------------------------------------------------

    static final String ACTION_PLUGIN = "mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN";
    /** The plugins' switches, "plugin_page_enable_" plus the package, shared with the plugin settings. */
    SettingsPrefs pluginSettings;
    /** The count that the unread-message plugin sent last. */
    int unreadCount;

    /** Binds every plugin; once connected they start if the plugin settings have one switched on. */
    private void initPlugins() {
        pluginSettings = SettingsPrefs.getInstance(this);
        PluginManager manager = PluginManager.getInstance(this);
        manager.setResponseListener(new PluginMessageHandler(this));
        boolean enabled = false;
        for (Object plugin : manager.queryPlugins(null)) {
            // enabled is true when any installed plugin's switch is on, each defaulting to off.
            // Three plugins with one switch on give true.
            enabled |= pluginSettings.getBoolean("plugin_page_enable_" + ((ResolveInfo) plugin).serviceInfo.packageName, false);
        }
        // Both actions are bound with the same combined flag, so the unread-message plugins follow
        // the same switches.
        manager.bindPlugin(ACTION_PLUGIN, enabled, PluginManager.PLUGIN_START, null);
        manager.bindPlugin(ACTION_UNREAD_MSG, enabled, PluginManager.PLUGIN_START, null);
    }

    /** The plugins are told to stop and unbound; the next launcher binds them anew. */
    private void releasePlugins() {
        try {
            PluginManager.getInstance(this).unbindPlugin(ACTION_PLUGIN, PluginManager.PLUGIN_STOP);
        } catch (RemoteException e) {
            // A stop that cannot be sent is only logged, and the release below still runs.
            Logger.warnWithTrace(TAG, "plugins not stopped", e);
        }
        PluginManager.release(getApplicationContext());
    }

    /**
     * A plugin switched on (1, PluginManager.PLUGIN_START) or off (2, PLUGIN_PAUSE) in the plugin
     * settings. The manager reaches plugins by their intent action, so each plugin bound under it
     * hears this.
     */
    public static void notifyPluginState(Context context, String pkg, int state) {
        try {
            // pkg is used only in the log line. The state goes to every plugin bound under
            // ACTION_PLUGIN.
            PluginManager.getInstance(context).sendWhat(ACTION_PLUGIN, state);
        } catch (RemoteException e) {
            Logger.warnWithTrace(TAG, "plugin " + pkg + " not told of state " + state, e);
        }
    }

    void setUnreadCount(int count) {
        unreadCount = count;
        // The badges redraw at once with the new plugin count.
        updateUnreadBadges();
    }

    // ------------------------------------------------------------------
    // Badges: the messaging app's icons (key "sms" of default_icon_map) show the unread messages,
    // those of the SMS inbox (UnreadSMSCounter) and those the unread-message plugin counts.
    // ------------------------------------------------------------------

    /** The plugins that count unread messages answer this action too; bound under it, their counts reach setUnreadCount. */
    static final String ACTION_UNREAD_MSG = "mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG";
    /** The badge of the messaging app's icons, null while nothing is unread. */
    Bitmap unreadBadge;

    void updateUnreadBadges() {
        // The badge shows the inbox count plus the plugin's. Three unread texts and 2 from the
        // plugin give a badge of 5.
        unreadBadge = BadgeIconFactory.createNumberBitmap(this, SmsCounterHolder.unreadSmsCounter.getCount(this) + unreadCount);
        // The views are walked under the list's lock. Only BubbleTextViews get a badge, and other
        // views are skipped.
        synchronized (model.workspaceItems) {
            for (Object o : model.workspaceItems) {
                ArrayList<View> views = ((ItemInfo) o).getAttachedViews();
                for (int i = 0; views != null && i < views.size(); i++) {
                    if (views.get(i) instanceof BubbleTextView) {
                        showBadge((BubbleTextView) views.get(i));
                    }
                }
            }
        }
    }

    void showBadge(BubbleTextView icon) {
        Intent intent = ((ItemInfo) icon.getTag()).getIntent();
        // An icon counts as a messaging icon when its intent's component is among those listed
        // under "sms". Items without an intent get no badge.
        boolean messaging = intent != null && ComponentLookup.getInstance(this).getComponents("sms").contains(intent.getComponent());
        // Any other icon has its badge cleared, so an icon that no longer matches drops its badge.
        icon.setBadge(messaging ? unreadBadge : null);
    }
}
