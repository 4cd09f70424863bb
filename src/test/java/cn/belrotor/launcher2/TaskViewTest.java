package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The task view: the bar of the apps started, opened by a double back, and its quick switches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskViewTest {

    static void back(Launcher launcher) {
        long now = SystemClock.uptimeMillis();
        launcher.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        launcher.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    static void tap(Launcher launcher, View v) {
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, DragTest.at(v, 0.5f, 0.5f));
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(v, 0.5f, 0.5f));
    }

    @Test
    public void aDoubleBackShowsTheAppsStartedAndATapStartsOne() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        tap(launcher, DragTest.icon(page, "Mail"));
        tap(launcher, DragTest.icon(page, "Maps"));
        shadowOf(launcher).clearNextStartedActivities();

        back(launcher);
        back(launcher);
        DragTest.frames(launcher, 400);
        TaskView taskView = launcher.taskView;
        assertEquals(View.VISIBLE, taskView.getVisibility());
        assertEquals(Arrays.asList("Maps", "Mail"), LauncherStart.labels(taskView.getTaskbar()));
        LauncherStart.savePicture(launcher, "target/taskview.png");

        tap(launcher, DragTest.icon(taskView.getTaskbar(), "Mail"));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.mail", started.getComponent().getPackageName());
        DragTest.frames(launcher, 400);
        assertEquals(View.GONE, taskView.getVisibility());
    }
}
