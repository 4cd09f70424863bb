/*
 * Writes through the URI holders FavoritesUris, AppLockUris and ItemUris, then reads back with
 * plain resolver queries. The tests check the path of an inserted URI, a row's round trip through
 * update and delete, which URIs notify observers, selection on two columns, the table switch made
 * by ItemUris.setIconName, and a rollback on the provider's static database. The asserted counts
 * assume each test starts with empty tables.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider as the manifest registers it, reached through the URI classes the model uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * A full favourites row that differs only in title; the reads below check these same values
     * back.
     */
    private static ContentValues item(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", "#Intent;action=android.intent.action.MAIN;end");
        values.put("container", -100L);
        values.put("screen", 1);
        values.put("cellX", 2);
        values.put("cellY", 3);
        values.put("installTime", 5L);
        values.put("taskbarOrder", -1L);
        return values;
    }

    @Test
    public void insertReturnsTableAndIdAndTheRowReadsBackByItsUri() {
        Uri uri = resolver.insert(FavoritesUris.silentUri, item("Mail"));
        // An insert returns <table>/<id>, and the second segment is the new row's id.
        assertEquals("favorites", uri.getPathSegments().get(0));
        long id = Integer.parseInt(uri.getPathSegments().get(1));

        Cursor c = resolver.query(FavoritesUris.buildItemUri(id, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Mail", c.getString(c.getColumnIndex("title")));
        assertEquals(-100L, c.getLong(c.getColumnIndex("container")));
        assertEquals(3, c.getInt(c.getColumnIndex("cellY")));
        c.close();

        ContentValues moved = new ContentValues();
        moved.put("screen", 4);
        // Both the update, selected by _id, and the delete, addressed by the item URI, must change
        // exactly one row.
        assertEquals(1, resolver.update(FavoritesUris.notifyUri, moved, "_id=?", new String[] {String.valueOf(id)}));
        assertEquals(1, resolver.delete(FavoritesUris.buildItemUri(id, false), null, null));
        c = resolver.query(FavoritesUris.notifyUri, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void onlyWritesWithoutNotifyFalseTellObservers() {
        resolver.insert(FavoritesUris.silentUri, item("Quiet"));
        // An insert through silentUri notifies no one.
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());

        resolver.insert(FavoritesUris.notifyUri, item("Loud"));
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
        // An insert through notifyUri notifies exactly once, and on that same URI.
        assertEquals(FavoritesUris.notifyUri, shadowOf(resolver).getNotifiedUris().get(0).uri);
    }

    @Test
    public void aLockRowIsFoundByPackageAndClass() {
        ContentValues values = new ContentValues();
        values.put("pkgName", "a.b");
        values.put("className", "a.b.Main");
        resolver.insert(AppLockUris.notifyUri, values);

        // Both columns must match: the same package with a different class finds no row.
        String sel = "pkgName=? AND className=?";
        Cursor c = resolver.query(AppLockUris.notifyUri, new String[] {"_id"}, sel, new String[] {"a.b", "a.b.Main"}, null);
        assertEquals(1, c.getCount());
        c.close();
        c = resolver.query(AppLockUris.notifyUri, new String[] {"_id"}, sel, new String[] {"a.b", "a.b.Other"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void eachIconPackGetsItsOwnTable() {
        ContentValues style = new ContentValues();
        // The values come from an IconItemInfo with a default IconStyle; this first insert goes to
        // the default table.
        new IconItemInfo(null, new IconStyle()).toContentValues(style);
        resolver.insert(ItemUris.notifyUri, style);
        try {
            ItemUris.setIconName("pack.one");
            Uri uri = resolver.insert(ItemUris.notifyUri, style);
            // Once a pack is named, inserts land in a table named after it.
            assertEquals("pack.one", uri.getPathSegments().get(0));
            Cursor c = resolver.query(ItemUris.silentUri, null, null, null, null);
            // Only the row inserted after the switch is seen, so the first insert went to another
            // table.
            assertEquals(1, c.getCount());
            c.close();
        } finally {
            // The icon name is static state, so it is reset even if an assert fails, keeping later
            // tests on the default table.
            ItemUris.setIconName("customicon");
        }
    }

    @Test
    public void aRolledBackTransactionOnTheSharedDatabaseKeepsNoRows() {
        // A first query makes the provider open its database before the static getDatabase() is
        // used directly.
        resolver.query(FavoritesUris.silentUri, null, null, null, null).close();
        LauncherProvider.getDatabase().beginTransaction();
        resolver.insert(FavoritesUris.silentUri, item("Lost"));
        // Ending a transaction that was never marked successful rolls it back, taking the insert
        // made inside it.
        LauncherProvider.getDatabase().endTransaction();

        Cursor c = resolver.query(FavoritesUris.silentUri, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }
}
