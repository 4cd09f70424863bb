/*
 * Checks that items survive a write to the favourites provider and a reload, and how FolderInfo
 * places, removes and sorts its items. roundTrip writes an item with writeToValues, inserts it
 * through FavoritesUris.silentUri, queries it back by id, and rebuilds it with
 * LauncherModel.createItem and loadFromCursor the way the loader does. The folder tests build a
 * FolderInfo from a hand-made row and then call addAndPlace, remove and reorder on it.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Items as the model stores and rebuilds them, and the rules folders place them by.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static Intent intentFor(Class<?> type, String action) {
        // createItem chooses the item's class from the class name in this extra, which roundTrip
        // checks with assertSame.
        return new Intent(action).putExtra("mobi.ralvoto.launcher.shortcut", type.getName());
    }

    /** Writes the item as its row, then rebuilds it as the loader does. */
    private ItemInfo roundTrip(ItemInfo item) throws Exception {
        ContentValues row = new ContentValues();
        item.writeToValues(row);
        Uri uri = resolver.insert(FavoritesUris.silentUri, row);
        // The new row's id is the uri's second path segment; Integer.parseInt limits it to int
        // range before it widens to long.
        long id = Integer.parseInt(uri.getPathSegments().get(1));

        Cursor c = resolver.query(FavoritesUris.buildItemUri(id, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        // loadFromCursor takes a map from column name to index, built here from the cursor's own
        // columns.
        ContentValues columns = new ContentValues();
        for (String name : c.getColumnNames()) {
            columns.put(name, c.getColumnIndex(name));
        }
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, values);
        // createItem gets both the parsed intent and the whole row, so the intent column must hold
        // a URI string parseUri accepts.
        ItemInfo read = LauncherModel.createItem(Intent.parseUri(values.getAsString("intent"), 0), values);
        read.loadFromCursor(null, c, columns);
        c.close();
        assertEquals(id, read.getId());
        assertSame(item.getClass(), read.getClass());
        return read;
    }

    @Test
    public void aStoredItemComesBackAsTheClassItsIntentNames() throws Exception {
        ShortcutInfo shortcut = new ShortcutInfo(intentFor(ShortcutInfo.class, "a.MAIL"));
        shortcut.setTitle("Mail");
        shortcut.setCustomTitle("Work mail", false);
        shortcut.setIconResourceFrom("a.pkg", "a.pkg:drawable/mail");
        // Arguments run container, screen, cellX, cellY, lock state, install time: here container
        // -100, screen 2, cellX 3, cellY 1, lock 0, installed at 7.
        shortcut.setPosition(-100L, 2, 3, 1, 0, 7L);

        ShortcutInfo s = (ShortcutInfo) roundTrip(shortcut);
        // After the reload the custom title wins over the plain one.
        assertEquals("Work mail", s.getTitle());
        assertTrue(s.hasCustomTitle());
        assertEquals(-100L, s.getContainer());
        assertEquals(2, s.getScreen());
        assertEquals(3, s.getCellX());
        assertEquals(1, s.getCellY2());
        assertEquals(7L, s.getInstallTime());
        assertEquals("a.pkg:drawable/mail", s.getIconResource().resourceName);

        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(42);
        widget.setTitle("Clock");
        // A widget item keeps its app widget id, 42, across the round trip.
        assertEquals(42, ((LauncherAppWidgetInfo) roundTrip(widget)).getAppWidgetId());
    }

    @Test
    public void setPositionTakesCellYFourthAndTheLockStateFifth() {
        ShortcutInfo s = new ShortcutInfo(intentFor(ShortcutInfo.class, "a.MAIN"));
        // cellY 3 comes back from both getCellY and getCellY2, and the lock state is 1; the row
        // written then holds cellY 3 and container -200.
        s.setPosition(-200L, 0, 2, 3, 1, 9L);
        assertEquals(3, s.getCellY());
        assertEquals(3, s.getCellY2());
        assertEquals(1, s.getLockState());

        ContentValues row = new ContentValues();
        s.writeToValues(row);
        assertEquals(Integer.valueOf(3), row.getAsInteger("cellY"));
        assertEquals(Long.valueOf(-200L), row.getAsLong("container"));
    }

    /**
     * The folder's own id is -1 and its container column holds slot; items it takes get slot as
     * their container, 5 below.
     */
    private static FolderInfo folderInSlot(long slot) {
        ContentValues values = new ContentValues();
        values.put("_id", -1L);
        values.put("title", "Folder");
        values.put("screen", 0);
        values.put("container", slot);
        values.put("cellX", 0);
        values.put("installTime", 0L);
        values.put("taskbarOrder", -1L);
        return new FolderInfo(values);
    }

    @Test
    public void aFolderPlacesItsItemsPageByPageUpToItsCapacity() {
        FolderInfo folder = folderInSlot(5);
        AppItemInfo stray = new AppItemInfo(intentFor(AppItemInfo.class, "a.STRAY"));
        stray.setContainer(-100L);
        // A plain add refuses an item already sitting in container -100.
        assertFalse(folder.add(stray));

        // Fills exactly maxCount items; with, for example, maxCount 36 and CELL_SIZE 4, perPage is
        // 9, so items[9] is the first on screen 1 at cellX 0.
        int perPage = FolderInfo.maxCount / FolderInfo.CELL_SIZE;
        AppItemInfo[] items = new AppItemInfo[FolderInfo.maxCount];
        for (int i = 0; i < items.length; i++) {
            items[i] = new AppItemInfo(intentFor(AppItemInfo.class, "a.APP" + i));
            assertTrue(folder.addAndPlace(items[i]));
            assertEquals(5L, items[i].getContainer());
        }
        assertEquals(1, items[perPage].getScreen());
        assertEquals(0, items[perPage].getCellX());
        assertTrue(folder.isFull());
        // A full folder refuses even an item that could otherwise be placed.
        assertFalse(folder.addAndPlace(stray));

        folder.remove(items[0]);
        // Removing an item sets its container back to -100 and shrinks the folder by one.
        assertEquals(-100L, items[0].getContainer());
        assertEquals(items.length - 1, folder.size());
    }

    @Test
    public void reorderByDistancePutsTheMostClickedItemFirst() {
        FolderInfo folder = folderInSlot(6);
        AppItemInfo[] items = new AppItemInfo[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new AppItemInfo(intentFor(AppItemInfo.class, "a.USED" + i));
            folder.addAndPlace(items[i]);
        }
        // items[2] gets two clicks, items[1] one and items[0] none, so the sort gives them cellX
        // 0, 1 and 2.
        AtomItemInfo.recordClick(context, items[2].getIntent(), 1L);
        AtomItemInfo.recordClick(context, items[2].getIntent(), 2L);
        AtomItemInfo.recordClick(context, items[1].getIntent(), 3L);

        folder.reorder(new DistanceComparator(context));
        assertEquals(0, items[2].getCellX());
        assertEquals(1, items[1].getCellX());
        assertEquals(2, items[0].getCellX());

        // clicks after a sort count in the next one
        for (int i = 0; i < 3; i++) {
            // Three more clicks give items[0] more than items[2]'s two, so the next reorder moves
            // it to cellX 0.
            AtomItemInfo.recordClick(context, items[0].getIntent(), 4L + i);
        }
        folder.reorder(new DistanceComparator(context));
        assertEquals(0, items[0].getCellX());
    }
}
