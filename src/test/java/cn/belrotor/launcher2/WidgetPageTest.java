/*
 * Robolectric tests that drive the launcher's widget page with synthetic touches and dialog row
 * picks. They then check each widget's cell and spans, the binding to its provider, and what a new
 * Launcher reads back after a restart. Providers come from installProvider through the shadow
 * AppWidgetManager, and each addWidget call tells the shadow host which widget id to allocate.
 * touch, longPress and drag dispatch MotionEvents and idle the main looper after each one, so
 * posted runnables such as long-press detection run. Before every test the widget_layer_mode
 * preference is set to 1; restart waits for the database worker before building a fresh Launcher.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.launcher6i.R;

import cn.belrotor.launcher2.WidgetScrollContainer.WidgetLayoutParams;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

/**
 * The widget page as a user meets it: a long press on its empty space, the add dialog, the list of
 * providers; a long press on a widget to edit it; the search field; the pages' effect. Robolectric's
 * ShadowAppWidgetManager is the widget service, and each test hands out the widget ids it allocates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetPageTest {
    /**
     * Both fields are replaced by restart; page is null in a layer mode without a widget page.
     */
    Launcher launcher;
    WidgetScrollContainer page;

    @Before
    public void start() throws Exception {
        // SettingsHelper keeps its preferences from one test to the next
        setMode(1);
        LauncherStart.installApp("com.example.mail/.Main", "Mail");
        launcher = LauncherStart.start();
        // A fresh Launcher, started after Mail is installed and widget_layer_mode is set to 1.
        page = launcher.workspace.widgetPage;
    }

    static AppWidgetProviderInfo installProvider(String name, int minWidth, int minHeight, int resizeMode) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The provider's class is com.example.widgets.<name>, and its label is the name that
        // addWidget matches.
        info.provider = new ComponentName("com.example.widgets", "com.example.widgets." + name);
        info.label = name;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.resizeMode = resizeMode;
        // Registered with the shadow so the add dialog's provider list offers it.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
        return info;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event stamped now, with no meta state; idling afterwards runs whatever
        // the event posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(View view, float x, float y) {
        // a tap just before leaves its pressed state for a moment, which would cancel the press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Waits 100 ms past the long-press timeout so the posted long-press check fires before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Four equal moves, then the up. For example, a drag from y 60 to y 60 + 2 * step moves a
        // quarter of the distance each time.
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
        // Clicks the row with its own adapter view; the idle then lets the dialog react and any
        // next dialog appear.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first, the view itself first; returns null when nothing matches.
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
        // The shadow host hands out this id on its next allocation, and widgetView finds the
        // widget by it.
        shadowOf(launcher.appWidgetHost).setAppWidgetIdToAllocate(id);
        longPress(page, x, y);
        // Row 1 of the add dialog is Widgets; the provider list then appears as the latest dialog.
        pickRow(1);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Picks each row whose text equals the provider name. With none, nothing is added and the
        // method returns null.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (provider.equals(list.getAdapter().getItem(row).toString())) {
                pickRow(row);
            }
        }
        // Null when the widget was not placed, as after a cancelled configure or when there is no
        // room.
        return widgetView(id);
    }

    View widgetView(int id) {
        // Searches every page for a child tagged with a LauncherAppWidgetInfo of this id.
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

    /** The view's cell and spans: [cellX, cellY, spanX, spanY]. */
    static String cells(View view) {
        WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
        // For example "[0, 0, 2, 1]" is column 0, row 0, two columns wide and one row high.
        return Arrays.toString(new int[] { lp.cellX, lp.cellY, lp.spanX, lp.spanY });
    }

    /** A new Launcher, once the rows are written, as after the home screen has been closed. */
    void restart() throws Exception {
        // The rows must be written before the old Launcher finishes, or the new one would load
        // without them.
        LauncherDbHelperTest.waitForWorker();
        launcher.finish();
        // Focus is given as on a real screen, and settle lets the new Launcher finish loading.
        launcher = LauncherStart.settle(Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get());
        page = launcher.workspace.widgetPage;
    }

    static void setMode(int mode) {
        // commit writes at once, before the next Launcher reads the mode.
        SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putInt("widget_layer_mode", mode).commit();
    }

    /** A long press on the widget, and the runnables it posts. */
    void edit(View item) {
        // Presses at the widget's centre, in the page's coordinates.
        longPress(page, item.getLeft() + item.getWidth() / 2, item.getTop() + item.getHeight() / 2);
        assertTrue(page.editing);
        assertEquals(item, page.getDraggedView());
    }

    @Test
    public void twoWidgetsAddedOneMovedOneDeletedAndThePageKeepsThemAfterARestart() throws Exception {
        AppWidgetProviderInfo clock = installProvider("Clock", 300, 140, AppWidgetProviderInfo.RESIZE_BOTH);
        // The workspace keeps the widget page at index -1.
        launcher.workspace.showPage(-1);
        View first = addWidget(20, 20, 7, "Clock");
        assertNotNull(first);
        // a 2 by 1 widget at the first cell, at its cells' size
        assertEquals("[0, 0, 2, 1]", cells(first));
        // Two cells plus the one gap between them.
        assertEquals(2 * page.getCellWidth() + page.getCellGapX(), first.getWidth());
        assertEquals(page.getCellHeight(), first.getHeight());
        // Pressed near the right edge, so the widget lands in the first row's columns 2 and 3.
        View second = addWidget(page.getWidth() - 20, 20, 8, "Clock");
        assertEquals("[2, 0, 2, 1]", cells(second));

        edit(first);
        // One row plus its gap; a drag of two steps moves the widget from row 0 to row 2.
        int step = page.getCellHeight() + page.getCellGapY();
        drag(page, first.getLeft() + 60, first.getTop() + 60, first.getLeft() + 60, first.getTop() + 60 + 2 * step);
        assertEquals("[0, 2, 2, 1]", cells(first));

        // While editing, a tap inside the second widget makes it the dragged view.
        touch(page, MotionEvent.ACTION_DOWN, second.getLeft() + 60, second.getTop() + 60);
        touch(page, MotionEvent.ACTION_UP, second.getLeft() + 60, second.getTop() + 60);
        assertEquals(second, page.getDraggedView());
        // A tap 5 px inside its top-left corner then removes it.
        touch(page, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getTop() + 5);
        touch(page, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5);
        assertNull(widgetView(8));
        // a tap on empty space ends editing
        touch(page, MotionEvent.ACTION_DOWN, 20, page.getHeight() - 20);
        touch(page, MotionEvent.ACTION_UP, 20, page.getHeight() - 20);
        assertFalse(page.editing);
        // The move and the deletion must both be in the database, and id 7 must still be bound to
        // Clock.
        restart();
        assertNull(widgetView(8));
        assertEquals("[0, 2, 2, 1]", cells(widgetView(7)));
        assertEquals(clock.provider, ((AppWidgetHostView) widgetView(7)).getAppWidgetInfo().provider);
    }

    @Test
    public void shortcutPickedFromTheAddDialogGoesOnThePressedCell() throws Exception {
        ComponentName maker = ComponentName.unflattenFromString("com.example.docs/.MakeShortcut");
        // Registers a Docs activity answering ACTION_CREATE_SHORTCUT, which the add dialog then
        // offers.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(maker).nonLocalizedLabel = "Docs";
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        launcher.workspace.showPage(-1);
        // Pressed one row down, so the shortcut lands at cell (0, 1).
        longPress(page, 20, page.getCellHeight() + page.getCellGapY() + 20);
        // Row 0 of the add dialog, then row 0 of the list that follows, which here holds only
        // Docs.
        pickRow(0);
        pickRow(0);
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(maker, request.getComponent());
        Intent docs = new Intent(Intent.ACTION_VIEW).setClassName("com.example.docs", "com.example.docs.Main");
        // The result carries the shortcut's intent and name, as a shortcut maker returns them.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, docs).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Report"));

        // The shortcut is the first child of the first widget page.
        BubbleTextView icon = (BubbleTextView) page.getPage(0).getChildAt(0);
        assertEquals("Report", icon.getLabel());
        assertEquals("[0, 1, 1, 1]", cells(icon));
        icon.performClick();
        assertEquals(docs.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());
        restart();
        assertEquals("Report", ((BubbleTextView) page.getPage(0).getChildAt(0)).getLabel());
    }

    @Test
    public void widgetPulledByItsRightHandleSpansOneMoreColumn() {
        installProvider("Clock", 300, 140, AppWidgetProviderInfo.RESIZE_HORIZONTAL);
        launcher.workspace.showPage(-1);
        View clock = addWidget(20, 20, 7, "Clock");
        edit(clock);
        int middle = clock.getTop() + clock.getHeight() / 2;
        // Dragged from 5 px inside its right edge by one cell plus its gap, so spanX grows from 2
        // to 3.
        drag(page, clock.getRight() - 5, middle, clock.getRight() - 5 + page.getCellWidth() + page.getCellGapX(), middle);
        assertEquals("[0, 0, 3, 1]", cells(clock));
        // a widget that does not resize only moves
        installProvider("Note", 140, 140, AppWidgetProviderInfo.RESIZE_NONE);
        // Ends editing of the Clock before the next widget is added.
        touch(page, MotionEvent.ACTION_DOWN, 20, page.getHeight() - 20);
        touch(page, MotionEvent.ACTION_UP, 20, page.getHeight() - 20);
        View note = addWidget(20, page.getHeight() - 20, 8, "Note");
        String at = cells(note);
        edit(note);
        drag(page, note.getRight() - 5, note.getTop() + 40, note.getRight() - 5 + page.getCellWidth() + page.getCellGapX(), note.getTop() + 40);
        // Only the column changes, from 0 to 1; the replace assumes Note was placed in column 0.
        assertEquals(at.replace("[0,", "[1,"), cells(note));
    }

    @Test
    public void searchFieldFindsAnItemOfThePagesAndOpensIt() {
        Intent docs = new Intent(Intent.ACTION_VIEW).setClassName("com.example.docs", "com.example.docs.Main");
        // shortcut_position 0, the default: an installed shortcut takes the first blank cell of the widget pages
        new InstallShortcutReceiver().onReceive(launcher, new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, docs).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Weekly report"));
        // Upper case still finds "Weekly report", and the clear button appears once the field has
        // text.
        page.editText.setText("REPORT");
        assertEquals(View.VISIBLE, page.clearButton.getVisibility());
        page.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(docs.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());
        // The page stays on or turns to the screen that holds the shortcut, screen 0.
        assertEquals(0, page.getTargetScreen());

        page.clearButton.performClick();
        assertEquals("", page.editText.getText().toString());
        assertEquals(View.INVISIBLE, page.clearButton.getVisibility());
        page.editText.setText("nothing like it");
        page.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // A query that matches nothing starts no activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void pagesTurnWithTheEffectChosenInTheSettings() throws Exception {
        // effect 3 tilts a turning page by up to 40 degrees
        SettingsHelper.getInstance(launcher).getPreferences().edit().putInt("widget_effect_position", 3).commit();
        // Restarted so that the new Launcher reads the effect.
        restart();
        // With a minimum size of 2000 by 500, each Board is too large for two to share a page.
        installProvider("Board", 2000, 500, AppWidgetProviderInfo.RESIZE_NONE);
        launcher.workspace.showPage(-1);
        addWidget(20, 20, 7, "Board");
        // four of the five rows are taken: the second board goes on a second page
        View second = addWidget(20, page.getHeight() - 20, 8, "Board");
        assertEquals(1, page.indexOfScreen((View) second.getParent()));

        // Scrolled half a page, so pages 0 and 1 are each half turned: 20 degrees of the 40, with
        // opposite signs.
        page.scrollTo(page.getWidth() / 2, 0);
        // The rotation is only updated when the page is drawn, so it is drawn once before being
        // read.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(20f, page.getPage(0).getRotationY(), 0.5f);
        assertEquals(-20f, page.getPage(1).getRotationY(), 0.5f);
    }

    @Test
    public void configureCancelledGivesNoWidgetAndDoneGivesIt() {
        AppWidgetProviderInfo weather = installProvider("Weather", 300, 140, AppWidgetProviderInfo.RESIZE_NONE);
        // With a configure activity, adding the widget starts it for a result that carries the
        // widget id.
        weather.configure = new ComponentName("com.example.widgets", "com.example.widgets.Configure");
        launcher.workspace.showPage(-1);
        addWidget(20, 20, 7, "Weather");
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(7, request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // A cancelled configure leaves no widget bound to id 7.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(widgetView(7));

        addWidget(20, 20, 8, "Weather");
        // RESULT_OK from configure places widget 8.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNotNull(widgetView(8));
    }

    @Test
    public void singlePageModeRefusesAWidgetThatDoesNotFit() throws Exception {
        // Mode 2 allows a single page; the restart makes the Launcher read it.
        setMode(2);
        restart();
        installProvider("Board", 2000, 500, AppWidgetProviderInfo.RESIZE_NONE);
        launcher.workspace.showPage(-1);
        addWidget(20, 20, 7, "Board");
        addWidget(20, page.getHeight() - 20, 8, "Board");
        // The second Board gets neither a place nor a new page, and a toast reports the failure.
        assertNull(widgetView(8));
        assertEquals(1, page.getScreenCount());
        assertEquals(launcher.getString(R.string.widget_add_failed), ShadowToast.getTextOfLatestToast());
        // layer mode 3 has no widget page: the search page stands next to the desktop
        setMode(3);
        restart();
        // restart read page from the workspace's widgetPage, which mode 3 leaves null.
        assertNull(page);
        assertEquals(launcher.workspace.getSearchPage(), launcher.workspace.getScreenView(-1));
    }

    /** A swipe over the Workspace, frame by frame; Robolectric draws no frames, so each is drawn here. */
    void swipe(float x0, float x1) {
        View pages = launcher.workspace;
        View root = launcher.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        touch(pages, MotionEvent.ACTION_DOWN, x0, 300);
        // 40 frames of 16 ms: eight moves, the up on frame 9, and the rest let the page settle.
        // Each frame is drawn, since drawing is what advances the page turn.
        for (int i = 1; i <= 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (i <= 8) {
                touch(pages, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, 300);
            } else if (i == 9) {
                touch(pages, MotionEvent.ACTION_UP, x1, 300);
            }
            root.draw(screen);
        }
    }

    @Test
    public void swipeTurnsTheWidgetPagesAndPastTheLastOneGoesToTheDesktop() {
        launcher.workspace.showPage(-1);
        int width = launcher.workspace.getWidth();
        // A rightward swipe from the widget page leaves both the widget page and the workspace at
        // -1.
        swipe(width / 4, width * 3 / 4);
        assertEquals(-1, page.getCurrentScreen());
        assertEquals(-1, launcher.workspace.getCurrentScreen());
        swipe(width * 3 / 4, width / 4);
        assertEquals(0, page.getCurrentScreen());
        // A further leftward swipe passes the last widget page and turns the workspace to the
        // desktop's screen 0.
        swipe(width * 3 / 4, width / 4);
        assertEquals(0, launcher.workspace.getCurrentScreen());
    }
}
