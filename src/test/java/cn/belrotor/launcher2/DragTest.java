/*
 * Drives drags on a started Launcher only through dispatchTouchEvent, in window coordinates
 * computed from views' locations: a down followed by a wait past the long-press timeout lifts an
 * icon, a move carries it and an up drops it. The helpers here are shared by the badge and
 * edit-mode tests. After each drop the labels of the page or dock are compared, and most tests
 * wait for the database worker and start a new Launcher to prove that the new order was saved.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Icons dragged with the finger, as the Launcher gets the touches: a long press lifts an icon,
 * moves carry it, lifting drops it. Page 1 starts as [Calendar, Mail, Maps, Music, Notes], the
 * dock as [Phone, Messages, Browser, Camera].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DragTest {

    static Launcher startWithApps() throws Exception {
        // APPS holds two entries per app, so the loop steps by two and passes them as a pair.
        for (int i = 0; i < LauncherStart.APPS.length; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        return LauncherStart.start();
    }

    static View icon(CellLayout layout, String label) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child is cast to BubbleTextView; a label that is not found gives null.
            if (label.equals(((BubbleTextView) layout.getChildAt(i)).getLabel())) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    /** The window point at the fractions fx, fy of v's width and height. */
    static float[] at(View v, float fx, float fy) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // For example, fx 0.5 and fy 0.5 give the centre of v, in the same window coordinates that
        // the activity's touch events use.
        return new float[] { loc[0] + v.getWidth() * fx, loc[1] + v.getHeight() * fy };
    }

    static void touch(Launcher launcher, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state 0 means no modifier keys.
        MotionEvent ev = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        launcher.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(Launcher launcher, View v) {
        touch(launcher, MotionEvent.ACTION_DOWN, at(v, 0.5f, 0.5f));
        // Advances the looper's clock 100 ms past the long-press timeout, so the long-press
        // callback fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    /** Moves the dragged icon to the point and lifts the finger there. */
    static void dropAt(Launcher launcher, float[] point) {
        // The move comes first so the drop target follows the finger to the point; the up then
        // drops there.
        touch(launcher, MotionEvent.ACTION_MOVE, point);
        touch(launcher, MotionEvent.ACTION_UP, point);
        // Lets 500 ms of delayed work finish before the layout is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the time pass frame by frame, each frame drawing the window, as the screen would. */
    static void frames(Launcher launcher, int ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Steps of 16 ms, so 1200 ms gives 75 frames.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            launcher.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void reorderOnThePageIsSavedForTheNextStart() throws Exception {
        Launcher launcher = startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(page, "Mail"));
        // into Music's cell beside its middle, which would arm a folder
        dropAt(launcher, at(icon(page, "Music"), 0.15f, 0.5f));
        // Dropped into the left part of Music's cell, Mail now follows Music.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Mail", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));

        // The layout is written in the background, so the worker must finish before a new Launcher
        // reads it.
        LauncherDbHelperTest.waitForWorker();
        Launcher again = LauncherStart.start();
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Mail", "Notes", "APK Installer", "Browser", "Tools"),
                LauncherStart.labels(again.workspace.getScreenAt(0)));
    }

    @Test
    public void iconsLeaveTheDockAndEnterIt() throws Exception {
        Launcher launcher = startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(launcher.toolbar, "Camera"));
        // Taking Camera out of the dock leaves room there for Mail later on; dropped mid-page,
        // Camera goes to the end of the page.
        dropAt(launcher, at(page, 0.5f, 0.5f));
        longPress(launcher, icon(page, "Mail"));
        // 0.2 of Messages' width is its left part, so Mail goes in before Messages.
        dropAt(launcher, at(icon(launcher.toolbar, "Messages"), 0.2f, 0.5f));
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Camera"), LauncherStart.labels(page));
        assertEquals(Arrays.asList("Phone", "Mail", "Messages", "Browser"), LauncherStart.labels(launcher.toolbar));

        LauncherDbHelperTest.waitForWorker();
        Launcher again = LauncherStart.start();
        assertEquals(Arrays.asList("Phone", "Mail", "Messages", "Browser"), LauncherStart.labels(again.toolbar));
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Camera"),
                LauncherStart.labels(again.workspace.getScreenAt(0)));
    }

    @Test
    public void restingAtThePageSideCarriesTheIconToANewPage() throws Exception {
        Launcher launcher = startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(page, "Maps"));
        // 0.99 of the page's width rests the finger at its right edge, where dwelling turns the
        // page.
        touch(launcher, MotionEvent.ACTION_MOVE, at(page, 0.99f, 0.5f));
        frames(launcher, 1200);
        // Screen index 1 is a new second page, made for the carried icon.
        assertEquals(1, launcher.workspace.getCurrentScreen());
        dropAt(launcher, at(page, 0.5f, 0.5f));
        assertEquals(Arrays.asList("Maps"), LauncherStart.labels(launcher.workspace.getScreenAt(1)));

        LauncherDbHelperTest.waitForWorker();
        Launcher again = LauncherStart.start();
        assertEquals(Arrays.asList("Maps"), LauncherStart.labels(again.workspace.getScreenAt(1)));
    }

    @Test
    public void aFullDockRefusesAnIconAndALiftOutsideLeavesItWhereItIs() throws Exception {
        Launcher launcher = startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        longPress(launcher, icon(page, "Mail"));
        // With four icons the dock refuses Mail, and Mail goes back to its place on the page.
        dropAt(launcher, at(icon(launcher.toolbar, "Messages"), 0.2f, 0.5f));
        assertEquals(Arrays.asList("Phone", "Messages", "Browser", "Camera"), LauncherStart.labels(launcher.toolbar));
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));

        longPress(launcher, icon(page, "Mail"));
        // A point outside the window drops nowhere, so the page keeps its order.
        dropAt(launcher, new float[] { -50, -50 });
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));
        assertEquals(View.VISIBLE, icon(page, "Mail").getVisibility());
    }
}
