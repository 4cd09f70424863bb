/*
 * Checks the classifier screen against four installed apps: it waits until the list has an
 * adapter, then compares the status line's counts and each row's name and category, marking rows
 * whose category is drawn in red. The expected strings fix both the adapter's order and the
 * categories the database gives.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import mobi.ralvoto.launchercommon.appclassifier.TestActivity;
import mobi.ralvoto.launchercommon.appclassifier.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app classifier's screen: the installed apps, each with the category that the classifier's
 * database (assets/us.db, copied to databases/ on first use) gives its package.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClassifierTest {

    @Test
    public void listsTheInstalledAppsWithTheirCategories() throws Exception {
        // with the launcher itself, four apps
        LauncherStart.installApp("com.android.dialer/.DialtactsActivity", "Phone");
        LauncherStart.installApp("com.android.browser/.BrowserActivity", "Browser");
        LauncherStart.installApp("com.example.notes/.Main", "Notes");
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(ViewIds.appListId);
        // the screen looks every half second whether the database has been copied
        for (long end = System.currentTimeMillis() + 60000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        TextView status = (TextView) screen.findViewById(ViewIds.statusTextId);
        // Four apps with two found gives 2 / 4 = 50% as the hit rate.
        assertEquals("Total:4, found: 2, Hit rate: 50%", status.getText().toString());

        ListAdapter apps = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < apps.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so every item is
            // checked even if it is not on screen.
            View row = apps.getView(i, null, list);
            TextView category = (TextView) row.findViewById(ViewIds.categoryId);
            shown.append(((TextView) row.findViewById(ViewIds.nameId)).getText()).append(": ")
                    .append(category.getText()).append(category.getCurrentTextColor() == Color.RED ? " (red)" : "").append("; ");
        }
        // Packages missing from the database show Not Found in red; the order is the adapter's,
        // not the order in which the apps were installed.
        assertEquals("Browser: Internet; Phone: Communication; Notes: Not Found (red); Launcher: Not Found (red); ", shown.toString());
    }
}
