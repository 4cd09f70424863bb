/*
 * sync compares the items with an in-memory map of stored rows, queues insert, update and delete
 * tasks on pending, and hands DbDeferredTask to the model's worker thread. processPending drains
 * the queue in order under runLock, so two drains never interleave. load reads the intent and path
 * pairs back into each item's customIconPath. The rows map stands for the table and is changed
 * only inside sync, under the pending lock.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the current icon pack's customicon table in step with the icon styles of the workspace
 * items. sync queues the inserts, updates and deletes, and the worker thread runs them in order.
 */
public class LauncherDbHelper {
    /**
     * Guarded by its own monitor: sync adds to it under that lock, and processPending copies and
     * clears it under the same lock.
     */
    final ArrayList<Runnable> pending = new ArrayList<Runnable>();
    /** Stored rows by intent URI; null until the first sync has cleared the table. */
    private HashMap<String, IconItemInfo> rows;
    private final Context context;
    private final Object runLock = new Object();

    public LauncherDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Items with an icon rule or a custom icon path get a row, items that lost both, or are gone,
     * lose theirs. The first call replaces the rows left by an earlier run. What an earlier call
     * left queued runs first, so every known row has its id.
     */
    public void sync(ArrayList items) {
        ContentResolver resolver = context.getContentResolver();
        processPending(pending);
        synchronized (pending) {
            if (rows == null) {
                rows = new HashMap<String, IconItemInfo>();
                // The delete is queued ahead of everything this call adds, so the table is empty
                // when the new rows go in.
                pending.add(new DbDeleteUriTask(this, resolver, ItemUris.silentUri));
            }
            // Every known row starts out stale. Each matching item below takes its key out, and
            // whatever is left at the end is deleted.
            HashMap<String, IconItemInfo> stale = new HashMap<String, IconItemInfo>(rows);
            for (Object obj : items) {
                if (!(obj instanceof AtomItemInfo)) {
                    continue;
                }
                AtomItemInfo info = (AtomItemInfo) obj;
                if (info.getIntent() == null || (info.iconRule == null && info.customIconPath == null)) {
                    continue;
                }
                // load uses the same toUri(0) key, so items with equal intents share one row.
                String key = info.getIntent().toUri(0);
                IconStyle style = new IconStyle();
                if (info.iconRule != null) {
                    IconStyle.readFrom(info.iconRule, style);
                }
                style.originPath = info.customIconPath;

                ContentValues values = new ContentValues();
                IconItemInfo row = stale.remove(key);
                // No stale entry while rows still holds the key means an earlier item in this list
                // already claimed it. Example: two items with one intent give one row, and the
                // second item's style is skipped.
                if (row == null && rows.containsKey(key)) {
                    continue;
                }
                if (row == null) {
                    row = new IconItemInfo(info.getIntent(), style);
                    rows.put(key, row);
                    row.toContentValues(values);
                    pending.add(new DbInsertTask(this, resolver, values, row, info));
                } else {
                    row.style = style;
                    row.toContentValues(values);
                    // The update selects its row by the row id, passed as the only selection
                    // argument.
                    pending.add(new DbUpdateTask(this, resolver, values, new String[] {String.valueOf(row.id)}));
                }
            }
            for (String key : stale.keySet()) {
                // rows.remove drops the key from the map and also supplies the id whose item URI
                // is deleted.
                pending.add(new DbDeleteTask(this, resolver, ItemUris.buildItemUri(rows.remove(key).id, false)));
            }
        }
        // No database work runs in this call; the queue is only handed on to the worker thread.
        LauncherModel.runOnWorkerThread(new DbDeferredTask(this));
    }

    /**
     * Gives the loaded items the custom icon paths that sync kept for their intents.
     */
    public void load(ArrayList items) {
        Cursor c = context.getContentResolver().query(ItemUris.silentUri, new String[] {"intent", "origin_path"},
                null, null, null);
        // A null cursor leaves every item's path unchanged.
        if (c == null) {
            return;
        }
        HashMap<String, String> paths = new HashMap<String, String>();
        try {
            while (c.moveToNext()) {
                // Columns follow the projection: 0 is intent, 1 is origin_path. A repeated intent
                // keeps the last path read.
                paths.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        for (Object obj : items) {
            if (obj instanceof AtomItemInfo && ((AtomItemInfo) obj).getIntent() != null) {
                AtomItemInfo info = (AtomItemInfo) obj;
                // An item with no stored row gets null, which clears any path it held.
                info.customIconPath = paths.get(info.getIntent().toUri(0));
            }
        }
    }

    /**
     * Runs and drops the queued tasks.
     */
    void processPending(ArrayList<Runnable> tasks) {
        // runLock lets only one drain run at a time, so tasks keep their queue order across
        // threads.
        synchronized (runLock) {
            ArrayList<Runnable> run;
            synchronized (tasks) {
                // Copying and clearing under the list lock lets sync keep adding while these tasks
                // run; tasks added meanwhile wait for the next drain.
                run = new ArrayList<Runnable>(tasks);
                tasks.clear();
            }
            for (Runnable task : run) {
                task.run();
            }
        }
    }
}
