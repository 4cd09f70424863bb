/*
 * Checks the badges on the launcher's icons. An SMS ContentProvider registered under the "sms"
 * authority keeps messages in an in-memory SQLite table, so inserting and updating rows changes
 * the unread count that the Messages icon in the dock shows. A plugin's unread count is sent
 * straight to PluginManager's response messenger. Each expected badge is compared pixel for pixel
 * with a bitmap that BadgeIconFactory makes for the same number, and the test also covers the
 * calendar icon and BadgeIconFactory's limits.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import cn.belrotor.launcher2.util.BadgeIconFactory;
import mobi.ralvoto.launchercommon.plugin.PluginManager;
import mobi.ralvoto.launchercommon.plugin.plugin.hello.HelloPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Badges on the messaging app's icon: the unread SMS of the inbox, which Robolectric's content
 * resolver serves from the rows the test inserts, and the count of an unread-message plugin; the
 * calendar app's date.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BadgeTest {
    /** The phone's SMS provider: one table of messages, read 0 or 1. */
    public static class Sms extends ContentProvider {
        /**
         * In memory only: SQLiteDatabase.create(null) opens a database that disappears with the
         * provider, so each test starts with no messages.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // read defaults to 0, so every inserted message counts as unread until an update sets
            // it to 1.
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, body TEXT, read INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored: every query runs on the one table, whatever path it names.
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The change notification is what lets the launcher's badge follow a message that
            // arrives after the start.
            Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // A null selection updates every row, which the test uses to mark the whole inbox
            // read.
            int count = db.update("sms", values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone gets unread messages. */
    static void receiveSms(String... bodies) {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the provider only on the first call in a test; later calls find the client and
        // just insert.
        if (app.getContentResolver().acquireContentProviderClient("sms") == null) {
            Robolectric.setupContentProvider(Sms.class, "sms");
        }
        for (String body : bodies) {
            ContentValues values = new ContentValues();
            values.put("body", body);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
    }

    static BubbleTextView messagesIcon(Launcher launcher) {
        // Messages sits in the dock, so the search runs over the toolbar.
        return (BubbleTextView) DragTest.icon(launcher.toolbar, "Messages");
    }

    @Test
    public void unreadMessagesAndThePluginsCountOnTheMessagingIcon() throws Exception {
        // Two unread messages before the start, so the first badge shows 2.
        receiveSms("Hello", "Lunch?");
        // the hello plugin counts unread messages too
        IntentFilter unread = new IntentFilter(Launcher.ACTION_UNREAD_MSG);
        unread.addCategory(PluginManager.INTENT_CATEGORY);
        // Lets the package manager resolve the hello plugin as a service that answers the
        // unread-message action in the plugin category.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(
                new ComponentName(PluginTest.HELLO, HelloPlugin.class.getName()), unread);
        Launcher launcher = DragTest.startWithApps();
        // sameAs compares pixels, so the badge must be exactly the bitmap made for 2.
        assertTrue(messagesIcon(launcher).badge.sameAs(BadgeIconFactory.createNumberBitmap(launcher, 2)));
        assertNull(((BubbleTextView) DragTest.icon(launcher.toolbar, "Phone")).badge);
        // the calendar app's icon carries today's date, so it is no longer the plain app icon Mail has
        BubbleTextView calendar = (BubbleTextView) DragTest.icon(launcher.workspace.getScreenAt(0), "Calendar");
        assertTrue(calendar.getTag() instanceof CalendarItemInfo);
        assertFalse(calendar.getDragIcon().getBitmap().sameAs(
                ((BubbleTextView) DragTest.icon(launcher.workspace.getScreenAt(0), "Mail")).getDragIcon().getBitmap()));

        receiveSms("On my way");
        LockTest.idle(10);
        assertTrue(messagesIcon(launcher).badge.sameAs(BadgeIconFactory.createNumberBitmap(launcher, 3)));
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Every row becomes read, so the count drops to 0 and the badge goes away.
        launcher.getContentResolver().update(Uri.parse("content://sms/inbox"), read, null, null);
        LockTest.idle(10);
        assertNull(messagesIcon(launcher).badge);

        // A message with the what 4097, naming the hello plugin's package and an UnreadCount of
        // 12, delivered through the private responseMessenger field.
        Message msg = Message.obtain(null, 4097);
        Bundle data = new Bundle();
        data.putString(PluginManager.KEY_PACKAGE_NAME, PluginTest.HELLO);
        data.putInt("UnreadCount", 12);
        msg.setData(data);
        ((Messenger) ReflectionHelpers.getField(PluginManager.getInstance(launcher), "responseMessenger")).send(msg);
        LockTest.idle(10);
        // All messages are read by now, so the 12 comes from the plugin alone.
        assertTrue(messagesIcon(launcher).badge.sameAs(BadgeIconFactory.createNumberBitmap(launcher, 12)));
        // two digits on the wider background; more than 99 shows 99, none shows no badge
        assertTrue(messagesIcon(launcher).badge.getWidth() > BadgeIconFactory.createNumberBitmap(launcher, 3).getWidth());
        // 150 is drawn exactly like 99, and 0 gives no bitmap at all.
        assertTrue(BadgeIconFactory.createNumberBitmap(launcher, 150).sameAs(BadgeIconFactory.createNumberBitmap(launcher, 99)));
        assertNull(BadgeIconFactory.createNumberBitmap(launcher, 0));
    }
}
