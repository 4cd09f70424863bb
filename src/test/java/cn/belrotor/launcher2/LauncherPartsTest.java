/*
 * Checks three launcher behaviours on a fixed 360 by 640 dp xhdpi screen. The first test follows
 * the first-run guide's intent into GuidedFollower and then relaunches. The second throws from a
 * worker thread and follows the crash to the restart alarm, the crash dialog and the report file
 * that arrives in the StubServer store. The third seeds hot-word preferences and a ThemeManager
 * before sending a locale broadcast, then checks that both are dropped. The helpers from the other
 * test classes supply the settling, idling and exit handling.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.report.ReportUploadTask;
import mobi.ralvoto.launcher6i.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

/** The first run's guide, the crash screen and the language change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherPartsTest {

    @Test
    public void theFirstRunOpensTheGuideWhichClosesItself() throws Exception {
        Launcher launcher = LauncherStart.settle(Robolectric.buildActivity(Launcher.class).setup().get());
        // Reading the intent takes it off the started-activity queue.
        Intent guide = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuidedFollower.class.getName(), guide.getComponent().getClassName());
        // its gallery holds no pages, only the blank slot after them: once that is selected, it closes
        GuidedFollower follower = Robolectric.buildActivity(GuidedFollower.class, guide).setup().get();
        LockTest.idle(10);
        assertTrue(follower.isFinishing());
        // Only created, not started or resumed, this instance has not closed itself, so the click
        // below is the only reason it finishes.
        follower = Robolectric.buildActivity(GuidedFollower.class, guide).create().get();
        assertFalse(follower.isFinishing());
        follower.findViewById(R.id.button1).performClick();
        assertTrue(follower.isFinishing());

        LauncherStart.settle(Robolectric.buildActivity(Launcher.class).setup().get());
        // The test expects nothing more to be started after a second launch: the guide opens on
        // the first run only.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /** A thread of the launcher's process throws; the process would end, but the exit is refused. */
    static void crash() {
        ThemeManagerTest.exits(() -> {
            // The thread has no handler of its own, so its exception goes to the process-wide
            // uncaught handler.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            worker.start();
            try {
                // Joining makes sure the handler has finished before crash() returns.
                worker.join();
            } catch (InterruptedException e) {
                // The exception is rethrown unchecked, so the lambda throws nothing checked.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreen() throws Exception {
        Launcher launcher = LauncherStart.start();
        crash();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the alarm starts the crash screen in the new process
        Intent restart = ThemeManagerTest.restartAlarm(launcher);
        assertEquals(ExceptionActivity.class.getName(), restart.getComponent().getClassName());
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, restart).setup().get();
        // The send-report box starts checked, so confirming the dialog uploads a report.
        CheckBox send = (CheckBox) IosLikeDialogBuilder.getCurrentDialog().findViewById(R.id.excep_box);
        assertTrue(send.isChecked());
        File kept = StubServer.store("report");
        // The count is taken before the click so the loop below can tell when a new file arrives.
        int reports = kept.list().length;
        // Clicking the dialog's view with id 4097 makes the screen start Launcher and finish.
        IosLikeDialogBuilder.getCurrentDialog().findViewById(4097).performClick();
        assertEquals(Launcher.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // the crash report, posted to the server, holds the exception
        for (long end = System.currentTimeMillis() + 60000; kept.list().length == reports && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // The new file is indexed by the count taken before the upload. With 2 files already kept
        // it is "<package>-<TYPE_CRASH>-2.txt".
        File sent = new File(kept, launcher.getPackageName() + "-" + ReportUploadTask.TYPE_CRASH + "-" + reports + ".txt");
        assertTrue(new String(Files.readAllBytes(sent.toPath()), "UTF-8").contains("boom"));
    }

    @Test
    public void aLanguageChangeDropsTheHotWordsAndTheListTitles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences words = app.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
        words.edit().putString("hot_words", "{\"news\":1}").putBoolean("effects_hot_word_switch", false).commit();
        // The instance is kept so it can be compared by identity after the broadcast.
        cn.belrotor.ioslikeui.ThemeManager titles = cn.belrotor.ioslikeui.ThemeManager.create(app, R.array.settings_begin, R.array.settings_end);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        LockTest.idle(10);
        assertNull(words.getString("hot_words", null));
        // A different object after the broadcast shows the cached instance was dropped, not
        // reused.
        assertFalse(titles == cn.belrotor.ioslikeui.ThemeManager.create(app, R.array.settings_begin, R.array.settings_end));
    }
}
