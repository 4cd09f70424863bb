package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.belrotor.launcher2.WidgetScrollContainer.WidgetLayoutParams;

/**
 * The widget page as a user meets it: a long press on its empty space, the add dialog, the list of
 * providers; a long press on a widget to edit it; the search field; the pages' effect. Robolectric's
 * ShadowAppWidgetManager is the widget service, and each test hands out the widget ids it allocates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetPageTest {
    Launcher launcher;
    WidgetScrollContainer page;

    @Before
    public void start() throws Exception {
        LauncherStart.installApp("com.example.mail/.Main", "Mail");
        launcher = LauncherStart.start();
        page = launcher.workspace.widgetPage;
    }

    static AppWidgetProviderInfo installProvider(String name, int minWidth, int minHeight, int resizeMode) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.widgets", "com.example.widgets." + name);
        info.label = name;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.resizeMode = resizeMode;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
        return info;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Picks the row of the dialog on screen. */
    static void pickRow(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long press on empty space at x, y of the widget page, "Widgets", the provider: the widget id given is bound. */
    View addWidget(int x, int y, int id, String provider) {
        shadowOf(launcher.appWidgetHost).setAppWidgetIdToAllocate(id);
        longPress(page, x, y);
        pickRow(1);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (provider.equals(list.getAdapter().getItem(row).toString())) {
                pickRow(row);
            }
        }
        return widgetView(id);
    }

    View widgetView(int id) {
        for (int p = 0; p < page.getScreenCount(); p++) {
            ViewGroup layout = page.getPage(p);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo
                        && ((LauncherAppWidgetInfo) layout.getChildAt(i).getTag()).getAppWidgetId() == id) {
                    return layout.getChildAt(i);
                }
            }
        }
        return null;
    }

    static int[] cells(View view) {
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        return new int[] { lp.cellX, lp.cellY, lp.spanX, lp.spanY };
    }

    static String str(int[] values) {
        return java.util.Arrays.toString(values);
    }

    /** Waits for the model's worker thread, where the widget rows are written. */
    static void waitForWorker() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        LauncherModel.runOnWorkerThread(done::countDown);
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** A long press on the widget, and the runnables it posts. */
    void edit(View item) {
        longPress(page, item.getLeft() + item.getWidth() / 2, item.getTop() + item.getHeight() / 2);
        assertTrue(page.editing);
        assertEquals(item, page.getDraggedView());
    }

    @Test
    public void twoWidgetsAddedOneMovedOneDeletedAndThePageKeepsThemAfterARestart() throws Exception {
        AppWidgetProviderInfo clock = installProvider("Clock", 300, 140, AppWidgetProviderInfo.RESIZE_BOTH);
        launcher.workspace.showPage(-1);
        View first = addWidget(20, 20, 7, "Clock");
        assertNotNull(first);
        // a 2 by 1 widget at the first cell, at its cells' size
        assertEquals("[0, 0, 2, 1]", str(cells(first)));
        assertEquals(2 * page.getCellWidth() + page.getCellGapX(), first.getWidth());
        assertEquals(page.getCellHeight(), first.getHeight());
        View second = addWidget(page.getWidth() - 20, 20, 8, "Clock");
        assertEquals("[2, 0, 2, 1]", str(cells(second)));

        edit(first);
        int step = page.getCellHeight() + page.getCellGapY();
        drag(page, first.getLeft() + 60, first.getTop() + 60, first.getLeft() + 60, first.getTop() + 60 + 2 * step);
        assertEquals("[0, 2, 2, 1]", str(cells(first)));

        touch(page, MotionEvent.ACTION_DOWN, second.getLeft() + 60, second.getTop() + 60);
        touch(page, MotionEvent.ACTION_UP, second.getLeft() + 60, second.getTop() + 60);
        assertEquals(second, page.getDraggedView());
        touch(page, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getTop() + 5);
        touch(page, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5);
        assertNull(widgetView(8));
        // a tap on empty space ends editing
        touch(page, MotionEvent.ACTION_DOWN, 20, page.getHeight() - 20);
        touch(page, MotionEvent.ACTION_UP, 20, page.getHeight() - 20);
        assertFalse(page.editing);
        waitForWorker();

        ActivityController<Launcher> restarted = Robolectric.buildActivity(Launcher.class);
        launcher.finish();
        launcher = LauncherStart.settle(restarted.setup().windowFocusChanged(true).get());
        page = launcher.workspace.widgetPage;
        assertNull(widgetView(8));
        assertEquals("[0, 2, 2, 1]", str(cells(widgetView(7))));
        assertEquals(clock.provider, ((android.appwidget.AppWidgetHostView) widgetView(7)).getAppWidgetInfo().provider);
    }
}
