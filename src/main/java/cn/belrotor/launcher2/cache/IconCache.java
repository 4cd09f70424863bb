/*
 * Keeps one IconCache per LauncherApplication, which serves both item queries and icon loading.
 * Item queries run a predicate over model.workspaceItems under that list's lock and return a new
 * list. Writes and deletes go through the content resolver to the row with the item's id. Icon
 * loading follows AbstractImageLoader's hooks: the default icon is the placeholder, loadItemBitmap
 * builds the real image, applyBitmap gives it to the item and its views, and getCacheKey keys the
 * memory entries. Clearing the memory map and the loader cache before any rebuild keeps stale
 * icons from coming back.
 */
package cn.belrotor.launcher2.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.belrotor.launcher2.AppHubItemInfo;
import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.FavoritesUris;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.ListenableBitmapDrawable;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.recommend.RecommendDatabase;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The item store and icon cache, a singleton. The items are the model's: this class finds,
 * copies, creates (by the class named in the intent) and writes them. Icons are kept per item key;
 * a miss goes through the item's own icon chain, whose fallbacks are the themed component icon,
 * the icon the intent resolves to, and the default icon.
 */
public class IconCache extends AbstractImageLoader {

    /** Intent extra holding the class name of the item to build. */
    static final String EXTRA_ITEM_CLASS = "mobi.ralvoto.launcher.shortcut";
    /**
     * The action that marks the recommend folder; getRecommendFolder looks for it.
     */
    static final String RECOMMEND_FOLDER_ACTION = "mobi.ralvoto.launcher6i.hub.application.folder";

    /**
     * Replaced whenever a different application is passed in, so the old instance's caches do not
     * carry over.
     */
    private static IconCache instance;

    private final PackageManager packageManager;
    /**
     * Built lazily through defaultIcon().
     */
    private Bitmap defaultIcon;

    IconCache(LauncherApplication app) {
        super(app);
        packageManager = app.getPackageManager();
        initImageCache(new ImageCacheConfig(app, "icons"));
    }

    /** With a null application, returns the instance made before (or null). */
    public static synchronized IconCache getInstance(LauncherApplication app) {
        // A null app never creates an instance, so early callers may get null back.
        if (app != null && (instance == null || instance.app != app)) {
            instance = new IconCache(app);
        }
        return instance;
    }

    public LauncherApplication getApplication() {
        return app;
    }

    // ---- items

    private ArrayList filter(ItemPredicate predicate) {
        // A new list on every call, so callers can change it without touching the model.
        ArrayList result = new ArrayList();
        LauncherModel model = app.getModel();
        if (model != null) {
            // The same lock deleteItem takes, so no removal happens while the predicate runs.
            synchronized (model.workspaceItems) {
                for (Object o : model.workspaceItems) {
                    if (predicate.accept((ItemInfo) o)) {
                        result.add(o);
                    }
                }
            }
        }
        return result;
    }

    /** Icons and folders, no widgets. */
    public ArrayList getItems() {
        return filter(new NonWidgetFilter(this));
    }

    /** Icons and folders with an intent and a title, as a backup writes them. */
    public ArrayList getAllItems() {
        // An item must pass both filters to be returned.
        final ItemSelector loadable = new ModelBackedItemFilter(this);
        final ItemPredicate atoms = new AtomOrFolderFilter(this);
        return filter(new ItemPredicate() {
            @Override
            public boolean accept(ItemInfo o) {
                return atoms.accept(o) && loadable.accept(o);
            }
        });
    }

    public ArrayList getFolderItems() {
        return filter(new ItemPredicate() {
            @Override
            public boolean accept(ItemInfo o) {
                return o instanceof FolderInfo;
            }
        });
    }

    public boolean isLoadable(ItemInfo info) {
        // An empty title counts as missing, so an item titled "" is not loadable.
        return info != null && info.getIntent() != null && info.getTitle() != null
                && info.getTitle().length() > 0;
    }

    public static boolean isSupportedItem(ItemInfo info) {
        return info instanceof AtomItemInfo || info instanceof FolderInfo
                || info instanceof LauncherAppWidgetInfo;
    }

    public ItemInfo findItem(Intent intent) {
        // Returns the first match in model order; widgets are never matched because getItems
        // leaves them out.
        for (Object o : getItems()) {
            if (LauncherUtils.intentsEqual(intent, ((ItemInfo) o).getIntent())) {
                return (ItemInfo) o;
            }
        }
        return null;
    }

    private Object findByComponent(ItemPredicate predicate, ComponentName cn) {
        // A null component returns null without scanning the list.
        if (cn != null) {
            for (Object o : filter(predicate)) {
                Intent intent = ((ItemInfo) o).getIntent();
                // Only the component is compared, so action and extras do not matter; when several
                // items start the same activity, the first one found wins.
                if (intent != null && cn.equals(intent.getComponent())) {
                    return o;
                }
            }
        }
        return null;
    }

    public AppItemInfo getAppInfo(Intent intent) {
        return (AppItemInfo) findByComponent(new AppItemFilter(this), intent.getComponent());
    }

    /** Whether an app or shortcut item starts the component. */
    public boolean isAvailable(ComponentName cn) {
        return findByComponent(new AppOrShortcutFilter(this), cn) != null;
    }

    /** A copy without a row of its own, so the original keeps its place. */
    public ItemInfo copyItem(ItemInfo item) {
        try {
            ItemInfo copy = item.copy();
            // Id -1 means the copy has no row: updateItem and deleteItem skip negative ids, and
            // getCacheKey keys the copy by object identity, so its icon entry stays apart from the
            // original's.
            copy.setId(-1);
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Builds the item class the intent names in EXTRA_ITEM_CLASS, an installed app when it names
     * none. An item without a title gets the label of the activity the intent starts.
     */
    public ItemInfo createItem(Intent intent) {
        String name = intent.getStringExtra(EXTRA_ITEM_CLASS);
        try {
            // The named class needs a public constructor that takes an Intent; a missing class or
            // constructor ends in the catch and returns null.
            Class<?> type = name != null ? Class.forName(name) : AppItemInfo.class;
            ItemInfo item = (ItemInfo) type.getConstructor(Intent.class).newInstance(intent);
            item.setIntent(intent);
            // getTitle(intent) returns null when nothing resolves, so the title can end up null.
            if (item.getTitle().length() == 0) {
                item.setTitle(getTitle(intent));
            }
            return item;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Intent of an item a backup stored without one: a folder, else a plain shortcut. */
    public Intent createDefaultIntent(boolean folder) {
        Intent intent = new Intent();
        // createItem later reads this extra and builds the named class.
        intent.putExtra(EXTRA_ITEM_CLASS, (folder ? FolderInfo.class : ShortcutInfo.class).getName());
        return intent;
    }

    /**
     * Old backups name the kind by itemType (0 app, 1 shortcut, 2 folder, which may come without
     * an intent); the intent gets the item class instead. Other types give null.
     */
    public static Intent resolveLegacyIntent(Context context, Intent intent, int itemType, int version) {
        // For example, itemType 2 with a null intent gives a new Intent that names FolderInfo.
        Class<?> type = itemType == 0 ? AppItemInfo.class : itemType == 1 ? ShortcutInfo.class
                : itemType == 2 ? FolderInfo.class : null;
        if (type == null) {
            return null;
        }
        if (intent == null) {
            intent = new Intent();
        }
        // A class name already in the intent is kept, so only intents without one are changed.
        if (!intent.hasExtra(EXTRA_ITEM_CLASS)) {
            intent.putExtra(EXTRA_ITEM_CLASS, type.getName());
        }
        return intent;
    }

    /** Writes the values into the item's row; an item not stored yet has none. */
    public void updateItem(ItemInfo item, ContentValues values) {
        if (item.getId() >= 0) {
            // The row URI is notifyUri with the id added as a path segment; id 42 gives
            // notifyUri/42.
            app.getContentResolver().update(FavoritesUris.notifyUri.buildUpon()
                    .appendPath(String.valueOf(item.getId())).build(), values, null, null);
        }
    }

    public void saveItem(ItemInfo item, ContentValues values) {
        // Does the same as updateItem, so an item without a row is not written here either.
        updateItem(item, values);
    }

    /** Takes the item out of the model and its row, and drops its icon. */
    public void deleteItem(AtomItemInfo item) {
        LauncherModel model = app.getModel();
        if (model != null) {
            // The same lock that filter holds.
            synchronized (model.workspaceItems) {
                model.workspaceItems.remove(item);
            }
        }
        if (item.getId() >= 0) {
            app.getContentResolver().delete(FavoritesUris.notifyUri.buildUpon()
                    .appendPath(String.valueOf(item.getId())).build(), null, null);
        }
        // The icon is dropped last, so an item that later gets the same id does not find the old
        // image under "id:N".
        invalidate(item);
    }

    public void remove(AppHubItemInfo item) {
        deleteItem(item);
    }

    public FolderInfo getRecommendFolder() {
        for (Object o : getFolderItems()) {
            Intent intent = ((FolderInfo) o).getIntent();
            if (intent != null && RECOMMEND_FOLDER_ACTION.equals(intent.getAction())) {
                return (FolderInfo) o;
            }
        }
        return null;
    }

    /** Drops the hub items whose app no longer has a row in the recommend table. */
    public void updateRecommendFolder() {
        FolderInfo folder = getRecommendFolder();
        if (folder == null) {
            return;
        }
        HashSet<String> packages = new HashSet<String>();
        // Every package with a row in the recommend table, read from the pack_name column.
        Cursor c = RecommendDatabase.getInstance(app).queryTable("recommend");
        while (c.moveToNext()) {
            packages.add(c.getString(c.getColumnIndex("pack_name")));
        }
        // The cursor is closed before any item changes.
        c.close();
        ArrayList gone = new ArrayList();
        // The items to drop are collected first and removed afterwards, so the folder's contents
        // do not change during the loop.
        for (Object o : folder.getSortedContents()) {
            if (o instanceof AppHubItemInfo && !packages.contains(((ItemInfo) o).getIntent().getPackage())) {
                gone.add(o);
            }
        }
        // Each item leaves the folder first, then the model and its row through deleteItem.
        folder.removeAll(gone);
        for (Object o : gone) {
            deleteItem((AtomItemInfo) o);
        }
    }

    /** Loads the items again, e.g. after hidden apps were let out. */
    public void reload() {
        // The caches are cleared before the loader starts, so reloaded items build fresh icons.
        refreshIcons();
        LauncherModel model = app.getModel();
        if (model != null) {
            model.startLoader();
        }
    }

    /** Makes every icon again, as after the app list or the theme was set up. */
    public void refresh() {
        refreshIcons();
        // Each item the filter accepts is rebuilt and shown again through updateIcon.
        for (Object o : filter(new PlainAtomFilter(this))) {
            updateIcon((AtomItemInfo) o);
        }
    }

    private void refreshIcons() {
        // Every access to memoryBitmaps in this class holds this lock.
        synchronized (memoryBitmaps) {
            memoryBitmaps.clear();
        }
        // Runs on the calling thread here, not through ExecutorTask.
        clearCache();
        app.clearDecoratedIcons();
    }

    // ---- icons

    public Bitmap getCachedIcon(AtomItemInfo item) {
        synchronized (memoryBitmaps) {
            // A miss returns null; nothing is loaded here.
            return (Bitmap) memoryBitmaps.get(getCacheKey(item));
        }
    }

    public void cacheIcon(AtomItemInfo item, Bitmap icon) {
        // A null icon is not stored, so a miss stays a miss.
        if (icon != null) {
            synchronized (memoryBitmaps) {
                addBitmapToMemory(getCacheKey(item), icon);
            }
        }
    }

    public void putIcon(AtomItemInfo item, Bitmap icon) {
        cacheIcon(item, icon);
    }

    /** The icon of what the item starts, or the default icon. */
    public Bitmap getDefaultIcon(AtomItemInfo item) {
        // Without an intent, or when getIcon gives null, the default icon is used.
        Bitmap icon = item.getIntent() != null ? getIcon(item.getIntent()) : null;
        return icon != null ? icon : defaultIcon();
    }

    /** Theme form of an icon, shared by shortcuts with equal intents. */
    public Bitmap decorate(ShortcutInfo info, Bitmap icon) {
        // The key is the hash of the intent's URI string, so two shortcuts whose intents give the
        // same toUri(0) text share one themed bitmap. A null icon gives null.
        return icon != null ? app.applyCachedIcon(icon, info.getIntent().toUri(0).hashCode(), 0, info) : null;
    }

    /** Icon of the intent: its component's themed icon, else the activity it resolves to, else the default. */
    public Bitmap loadIntentIcon(Intent intent, ShortcutInfo info) {
        // loadComponentIcon passes null as the fallback, so a component without an icon gives null
        // here and the chain goes on to the resolved activity.
        Bitmap icon = loadComponentIcon(intent.getComponent(), info);
        if (icon == null) {
            // loadDefaultIcon falls back to the default icon when nothing resolves, so this step
            // is themed too.
            icon = decorate(info, loadDefaultIcon(intent));
        }
        return icon;
    }

    public Bitmap loadComponentIcon(ComponentName cn, ShortcutInfo info) {
        return cn != null ? app.getIcon(cn, null) : null;
    }

    /** Raw icon of the activity the intent resolves to, else the default icon. */
    public Bitmap loadDefaultIcon(Intent intent) {
        ResolveInfo ri = packageManager.resolveActivity(intent, 0);
        return ri != null ? LauncherUtils.drawableToBitmap(ri.loadIcon(packageManager)) : defaultIcon();
    }

    public Bitmap loadIconFromCursor(Cursor c, int col) {
        byte[] data = c.getBlob(col);
        // A null blob gives null, and so does a blob that BitmapFactory cannot decode.
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    public Bitmap getIconForIntent(Intent intent) {
        return loadDefaultIcon(intent);
    }

    /** Launcher icon of what the intent starts. */
    public Bitmap getIcon(Intent intent) {
        if (intent.getComponent() != null) {
            // With a component, the default icon is the fallback; without one, the resolved or
            // default icon goes through the launcher's icon styling.
            return app.getIcon(intent.getComponent(), defaultIcon());
        }
        return app.createIconBitmap(loadDefaultIcon(intent), 0, 0, null);
    }

    public String getTitle(ResolveInfo info) {
        return info.loadLabel(packageManager).toString();
    }

    public String getTitle(Intent intent) {
        ResolveInfo ri = packageManager.resolveActivity(intent, 0);
        // Null when no activity resolves.
        return ri != null ? getTitle(ri) : null;
    }

    public ListenableBitmapDrawable getDrawable(AtomItemInfo item) {
        return getOrLoadBitmap(item);
    }

    public static void setLocked(ListenableBitmapDrawable drawable, boolean locked) {
        setBitmapUsed(drawable, locked);
    }

    public void invalidate(ItemInfo item) {
        synchronized (memoryBitmaps) {
            memoryBitmaps.remove(getCacheKey(item));
        }
        // The loader's second cache level is cleared only when it exists.
        if (imageCache != null) {
            removeFromCache(item);
        }
    }

    /** Makes the item's icon again and shows it in the views that show the item. */
    public void updateIcon(AtomItemInfo item) {
        invalidate(item);
        // Records whether any view took the load.
        boolean shown = false;
        // null when no view shows the item
        ArrayList<View> views = item.getAttachedViews();
        // A null list is read as empty.
        for (View v : views != null ? views : new ArrayList<View>()) {
            if (v instanceof BubbleTextView) {
                loadBitmap(item, (BubbleTextView) v, true);
                shown = true;
            }
        }
        if (!shown) {
            // With no view showing the item, the load still runs with a null view. applyBitmap
            // then still gives the item its drawable and skips the view.
            loadBitmap(item, null, true);
        }
    }

    public void updateIcon(BubbleTextView view, boolean reload) {
        // The view's tag must be the item it shows.
        ItemInfo item = (ItemInfo) view.getTag();
        // With reload false, a cached icon is used if there is one.
        if (reload) {
            invalidate(item);
        }
        loadBitmap(item, view, true);
    }

    /** Made on first use, after the theme engine is up. */
    private synchronized Bitmap defaultIcon() {
        // The method is synchronized, so callers that arrive together build the icon only once.
        if (defaultIcon == null) {
            initializeResources();
        }
        return defaultIcon;
    }

    @Override
    protected void initializeResources() {
        // The system's default activity icon, passed through the launcher's icon styling.
        Drawable d = packageManager.getDefaultActivityIcon();
        defaultIcon = app.createIconBitmap(d, 0, 0, null);
    }

    /**
     * The item holds the drawable; btv and every view that shows the item show it as their icon, as
     * a view bound while the load ran took its placeholder (a folder opened again).
     */
    @Override
    protected void applyBitmap(ListenableBitmapDrawable drawable, ItemInfo info, BubbleTextView btv) {
        // The item gets the drawable before its views are updated.
        info.setIconDrawable(drawable);
        ArrayList<View> views = info.getAttachedViews();
        for (View v : views != null ? views : new ArrayList<View>()) {
            if (v instanceof BubbleTextView) {
                ((BubbleTextView) v).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        }
        // btv gets the drawable even when it is not in the item's attached list.
        if (btv != null) {
            btv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /** The placeholder shown while an item's icon loads. */
    @Override
    protected Bitmap decodeBitmap(String name) {
        // The name is ignored; every item shows the same placeholder.
        return defaultIcon();
    }

    @Override
    protected Bitmap loadItemBitmap(ItemInfo info) {
        // Set only while the folder has no icon, so later loads keep the first one.
        if (info instanceof FolderInfo && ((FolderInfo) info).getIcon() == null) {
            // the theme's folder image (icon_folder) is the ground its items are drawn on
            ((FolderInfo) info).setIcon(app.getBitmap(3, defaultIcon()));
        }
        return info instanceof FolderInfo ? ((FolderInfo) info).getIconBitmap(app, this)
                : info.loadIcon(app, this);
    }

    /** Per item, as items with equal intents may carry their own custom icons: the row, else the object. */
    @Override
    protected String getCacheKey(ItemInfo item) {
        // Item id 7 gives "id:7", while an unsaved item (id -1) gives "item@" plus its identity
        // hash. Once an item gets an id, its key changes and an entry cached under the identity
        // key is no longer found.
        return item.getId() >= 0 ? "id:" + item.getId() : "item@" + System.identityHashCode(item);
    }
}
