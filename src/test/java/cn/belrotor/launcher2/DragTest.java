package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DragTest {

    static View icon(CellLayout layout, String label) {
        return layout.getChildAt(LauncherStart.labels(layout).indexOf(label));
    }

    static void touch(Launcher launcher, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses v and drags it along the points (window coordinates), then lifts. */
    static void drag(Launcher launcher, View v, float... points) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        touch(launcher, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 0; i < points.length; i += 2) {
            touch(launcher, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(launcher, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dragIntoDock() throws Exception {
        for (int i = 0; i < LauncherStart.APPS.length; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        Launcher launcher = LauncherStart.start();
        CellLayout page = launcher.workspace.getScreenAt(0);
        System.out.println("page " + LauncherStart.labels(page) + " dock " + LauncherStart.labels(launcher.toolbar));
        View camera = icon(launcher.toolbar, "Camera");
        launcher.toolbar.removeItemView(camera);
        int[] loc = new int[2];
        launcher.toolbar.getLocationInWindow(loc);
        System.out.println("dock at " + loc[0] + "," + loc[1] + " size " + launcher.toolbar.getWidth() + "x" + launcher.toolbar.getHeight());
        View mail = icon(page, "Mail");
        drag(launcher, mail, 100, 300, 200, loc[1] + 40, 300, loc[1] + 40);
        System.out.println("edit " + Launcher.isEditMode() + " page " + LauncherStart.labels(page) + " dock " + LauncherStart.labels(launcher.toolbar));
        waitForWorker();
        Cursor c = launcher.getContentResolver().query(FavoritesUris.silentUri, new String[] {"title", "container", "screen", "cellX"}, null, null, null);
        while (c.moveToNext()) System.out.println(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3));
        c.close();
        // to page 2 by the right edge
        View maps = icon(page, "Maps");
        int[] loc2 = new int[2];
        maps.getLocationInWindow(loc2);
        touch(launcher, MotionEvent.ACTION_DOWN, loc2[0] + maps.getWidth() / 2, loc2[1] + maps.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(launcher, MotionEvent.ACTION_MOVE, 400, 300);
        touch(launcher, MotionEvent.ACTION_MOVE, 715, 300);
        frames(launcher, 700);
        System.out.println("after handoff: screens " + launcher.workspace.getScreenCount() + " current " + launcher.workspace.getCurrentScreen() + " scroll " + launcher.workspace.getScrollX() + " fin " + launcher.workspace.isScrollerFinished());
        frames(launcher, 700);
        System.out.println("later: current " + launcher.workspace.getCurrentScreen() + " scroll " + launcher.workspace.getScrollX() + " fin " + launcher.workspace.isScrollerFinished());
        touch(launcher, MotionEvent.ACTION_MOVE, 300, 300);
        touch(launcher, MotionEvent.ACTION_UP, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("screens " + launcher.workspace.getScreenCount() + " current " + launcher.workspace.getCurrentScreen() + " p1 " + LauncherStart.labels(page) + " p2 " + LauncherStart.labels(launcher.workspace.getScreenAt(1)));
        Launcher again = LauncherStart.start();
        System.out.println("restart: p1 " + LauncherStart.labels(again.workspace.getScreenAt(0)) + " dock " + LauncherStart.labels(again.toolbar));
    }

    static void frames(Launcher launcher, int ms) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            launcher.getWindow().getDecorView().draw(canvas);
        }
    }

    static void waitForWorker() throws InterruptedException {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        LauncherModel.runOnWorkerThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
    }
}
