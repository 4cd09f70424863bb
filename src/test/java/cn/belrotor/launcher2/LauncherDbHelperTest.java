/*
 * Checks LauncherDbHelper.sync, which keeps one customicon row for each distinct intent among
 * items that carry an IconRule and drops rows for the rest. sync queues its writes on
 * LauncherModel's worker thread, so every check first calls waitForWorker. rows reads the table
 * through ItemUris.silentUri ordered by _id.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import cn.belrotor.lib.IconRule;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * sync mirrors the workspace items' icon styles into the customicon table.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDbHelperTest {

    private static Cursor rows(ContentResolver resolver) {
        return resolver.query(ItemUris.silentUri, null, null, null, "_id");
    }

    /** sync hands its queue to the model's worker thread, as SaveItemsRunnable does. */
    static void waitForWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The runnable counts down only after the work queued before it, provided the worker runs
        // its tasks in order.
        LauncherModel.runOnWorkerThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // Fails after 60 seconds rather than hanging if the worker never reaches the runnable.
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    @Test
    public void styledItemsGetARowThatFollowsTheirStyleAndGoesWithIt() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        LauncherDbHelper helper = new LauncherDbHelper(RuntimeEnvironment.getApplication());
        AppItemInfo styled = new AppItemInfo(new Intent("a.STYLED"));
        styled.iconRule = new IconRule();
        styled.iconRule.setIconId(7);
        AppItemInfo plain = new AppItemInfo(new Intent("a.PLAIN"));
        // a row left by an earlier run
        ContentValues old = new ContentValues();
        old.put("intent", "#Intent;action=a.OLD;end");
        // The stale row is not among the items, so sync deletes it.
        resolver.insert(ItemUris.notifyUri, old);
        ArrayList items = new ArrayList();
        items.add(styled);
        items.add(plain);

        helper.sync(items);
        waitForWorker();
        Cursor c = rows(resolver);
        // Only the styled item gets a row; the plain one has no IconRule and gets none.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(new Intent("a.STYLED").toUri(0), c.getString(c.getColumnIndex("intent")));
        // The icon id of the rule lands in icbk_name.
        assertEquals(7, c.getInt(c.getColumnIndex("icbk_name")));
        c.close();

        // a copy of the item, with the same intent, shares its row at every sync
        AppItemInfo copy = new AppItemInfo(new Intent("a.STYLED"));
        copy.iconRule = styled.iconRule;
        items.add(copy);
        // Changes made after a sync, icon id 9 and a custom path, update the same row; syncing
        // twice with two items of one intent still leaves one row.
        styled.iconRule.setIconId(9);
        styled.customIconPath = "theme://x";
        helper.sync(items);
        helper.sync(items);
        waitForWorker();
        c = rows(resolver);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(9, c.getInt(c.getColumnIndex("icbk_name")));
        // origin_path takes the item's customIconPath.
        assertEquals("theme://x", c.getString(c.getColumnIndex("origin_path")));
        c.close();

        items.remove(styled);
        items.remove(copy);
        // With neither styled item left, sync deletes their row and the table ends up empty.
        helper.sync(items);
        waitForWorker();
        c = rows(resolver);
        assertFalse(c.moveToFirst());
        c.close();
    }
}
