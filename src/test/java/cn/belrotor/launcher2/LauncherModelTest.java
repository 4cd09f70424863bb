/*
 * Runs LauncherModel in Robolectric against three launchable activities that setUp adds to the
 * shadow package manager. A recording Callbacks receives every bind, and each test starts the
 * loader and waits in settle() before it looks at the results. Those results are read two ways:
 * from the recorder's list, through boundApps() and bound(), and from the favourites table,
 * through rows(), which matches a package anywhere in the saved intent. The tests cover ordered
 * placement on first load, an app's removal and return through PackageChangeReceiver, refusal of a
 * repeated install-shortcut broadcast, and export and import of a backup.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    LauncherApplication app;
    LauncherModel model;
    /**
     * JUnit makes a new test object for each test method, so every test starts with an empty
     * recorder.
     */
    final Callbacks callbacks = new Callbacks();

    /** Keeps what is bound, as the launcher shows it. */
    static class Callbacks implements LauncherCallbacks {
        /**
         * Bind order is kept, which is what the order checks rely on; the removal callbacks use
         * ArrayList.removeAll, so they drop elements that are equal to those passed.
         */
        final ArrayList bound = new ArrayList();
        int updated;
        public void bindItems(ArrayList items, boolean force) { bound.addAll(items); }
        public void bindAppsAdded(ArrayList items, boolean b) { bound.addAll(items); }
        /**
         * Counts updated items, not calls: an update of two apps adds 2.
         */
        public void bindAppsUpdated(ArrayList items) { updated += items.size(); }
        public void bindAppsRemoved(ArrayList items) { bound.removeAll(items); }
        public void removeItems(ArrayList items) { bound.removeAll(items); }
        public void bindAtomItem(AtomItemInfo item) { bound.add(item); }
        public void bindLoadResult(ListenableBitmapDrawable result) {}
        public void bindWidget(LauncherAppWidgetInfo widget) {}
        public void bindItemRange(ArrayList items, int start, int end) {}
        public void setLoading(boolean loading) {}
        public boolean isLoading() { return false; }
        public void onFinishBinding() {}
        public void onBindComplete() {}
        public void onModelChanged() {}
        public void removeFolderItems(ArrayList s) {}
    }

    @Before
    public void setUp() {
        // The cast requires the manifest's application class to be LauncherApplication, otherwise
        // a ClassCastException is thrown here.
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The apps are installed before the model is initialized, so the first load already finds
        // all three.
        for (String name : new String[] {"alpha", "beta", "gamma"}) {
            install(name);
        }
        SearchConfig.getInstance(app); // as the launcher does when it starts
        // the application may have made its model already
        model = LauncherModel.application == app ? LauncherModel.instance
                : new LauncherModel(app, IconCache.getInstance(app));
        // Every bind the model makes from now on lands in the recorder.
        model.initialize(callbacks);
        model.setBinding(false);
    }

    void install(String name) {
        ComponentName cn = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = name;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Runs the loader, the worker and the main thread until nothing is left to do. */
    void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            LauncherModel.runOnWorkerThread(done::countDown);
            // If the latch does not count down in time, the test fails here instead of hanging.
            assertTrue(done.await(60, TimeUnit.SECONDS));
            do {
                // The do-while idles at least once, so main-thread posts made by the worker task
                // run even when no loader is running.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            } while (LauncherModel.isLoaderRunning());
        }
    }

    /**
     * Keeps only AppItemInfo entries, in bind order; tests compare the list's toString, such as
     * "[alpha, beta, gamma]".
     */
    ArrayList<String> boundApps() {
        ArrayList<String> titles = new ArrayList<String>();
        for (Object o : callbacks.bound) {
            if (o instanceof AppItemInfo) {
                titles.add(((ItemInfo) o).getTitle());
            }
        }
        return titles;
    }

    /**
     * Returns the first bound item with the title, or null. Every element is cast to ItemInfo, so
     * any other object in the list would throw.
     */
    ItemInfo bound(String title) {
        for (Object o : callbacks.bound) {
            if (title.equals(((ItemInfo) o).getTitle())) {
                return (ItemInfo) o;
            }
        }
        return null;
    }

    /**
     * The LIKE pattern wraps the package in %, so "com.example.beta" counts every row whose intent
     * text contains it.
     */
    int rows(String pkg) {
        Cursor c = app.getContentResolver().query(FavoritesUris.notifyUri, null,
                "intent like ?", new String[] {"%" + pkg + "%"}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void firstRunPlacesEveryAppInOrderAndSavesIt() throws Exception {
        model.startLoader();
        settle();
        assertEquals("[alpha, beta, gamma]", boundApps().toString());
        int last = -1;
        for (Object o : callbacks.bound) {
            ItemInfo item = (ItemInfo) o;
            // Only items in container -100 are checked. cellY plays no part, so the order tested
            // is by screen, then by column. In a 4 by 4 grid, screen 1 with cellX 2 gives index
            // 1*16+2 = 18.
            if (item.getContainer() == -100L) {
                int index = item.getScreen() * Launcher.cellCountX * Launcher.cellCountY + item.getCellX();
                assertTrue(index > last);
                last = index;
            }
        }
        // Loading saved exactly one row for beta.
        assertEquals(1, rows("com.example.beta"));
    }

    @Test
    public void aRemovedAppLeavesAndComesBackWhenAddedAgain() throws Exception {
        model.startLoader();
        settle();
        shadowOf(app.getPackageManager()).removePackage("com.example.beta");
        // Robolectric leaves the data scheme out of manifest filters, so the receiver is called
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", "com.example.beta", null)));
        settle();
        // After removal, beta is both unbound and gone from the table.
        assertEquals("[alpha, gamma]", boundApps().toString());
        assertEquals(0, rows("com.example.beta"));

        install("beta");
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "com.example.beta", null)));
        settle();
        // The reinstalled app is appended after the apps that stayed, not returned to its old
        // slot.
        assertEquals("[alpha, gamma, beta]", boundApps().toString());
        assertEquals(1, rows("com.example.beta"));
    }

    @Test
    public void anInstallShortcutBroadcastAddsOneItemAndRefusesADuplicate() throws Exception {
        // The whole Launcher activity is set up here, not just the model used by the other tests.
        Robolectric.buildActivity(Launcher.class).setup();
        settle();
        // With repeats turned off, the second identical broadcast must be refused.
        SettingsHelper.getInstance(app).getPreferences().edit()
                .putBoolean("shortcut_enable_repeat", false).commit();
        Intent data = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
        // The same intent is sent twice, with a settle after each, so the second send finds the
        // first one's row.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(data);
            settle();
        }
        assertEquals(1, rows("example.com"));
    }

    @Test
    public void aBackupReadBackRestoresTheLayout() throws Exception {
        model.startLoader();
        settle();
        // The export happens before the hide, so the backup holds beta at its original place.
        assertTrue(LauncherModel.exportBackup(app));
        AtomItemInfo beta = (AtomItemInfo) bound("beta");
        // The place is recorded as container/screen/cellX so it can be compared in one step after
        // the import.
        String place = beta.getContainer() + "/" + beta.getScreen() + "/" + beta.getCellX();
        model.hideItem(beta);
        settle();
        // hideItem changed the container on the same object the model bound.
        assertEquals(-200L, beta.getContainer());

        // Clearing the list means only items bound after the import are counted.
        callbacks.bound.clear();
        assertTrue(model.importBackup(app));
        settle();
        beta = (AtomItemInfo) bound("beta");
        assertEquals(place, beta.getContainer() + "/" + beta.getScreen() + "/" + beta.getCellX());
        assertEquals("[alpha, beta, gamma]", boundApps().toString());
        assertEquals(1, rows("com.example.beta"));
    }
}
