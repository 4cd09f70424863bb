package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void showsInstalledAppsOnFirstPageAndTheDock() throws Exception {
        for (int i = 0; i < 8; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        for (String app : new String[] { "Alpha", "Beta", "Gamma", "Delta" }) {
            LauncherStart.installApp("com.example." + app.toLowerCase() + "/.Main", app);
        }
        Launcher launcher = LauncherStart.start();

        ArrayList<String> page = LauncherStart.labels(launcher.workspace.getScreenAt(0));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Delta")));
        // the dock: one app per key of the default toolbar (phone, sms, browser, camera)
        assertEquals(Arrays.asList("Phone", "Messages", "Browser", "Camera"), LauncherStart.labels(launcher.toolbar));
    }

    @Test
    public void tapOnIconStartsItsApp() throws Exception {
        ComponentName app = LauncherStart.installApp("com.example.alpha/.Main", "Alpha");
        Launcher launcher = LauncherStart.start();

        View icon = launcher.workspace.getScreenAt(0).getChildAt(
                LauncherStart.labels(launcher.workspace.getScreenAt(0)).indexOf("Alpha"));
        icon.performClick();
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void fullFirstPageOpensASecond() throws Exception {
        LauncherConfig config = LauncherConfig.getInstance(RuntimeEnvironment.getApplication());
        int perPage = config.cellColumns * config.cellRows;
        for (int i = 0; i <= perPage; i++) {
            LauncherStart.installApp("com.example.app" + i + "/.Main", "App " + i);
        }
        Launcher launcher = LauncherStart.start();

        assertEquals(perPage, launcher.workspace.getScreenAt(0).getChildCount());
        assertNotNull(launcher.workspace.getScreenAt(1));
    }
}
