/*
 * Robolectric tests that install apps through LauncherStart, start the launcher and read the
 * labels back from its workspace pages and toolbar. Each test sets up its own apps. The helpers
 * allPages and assertEachOnce gather every page's labels in screen order and check that each
 * numbered app appears exactly once, along with four fixed labels. The last test also restarts the
 * launcher. It then delivers package-added broadcasts straight to a PackageChangeReceiver,
 * settling the launcher after each one, to follow where later installs land.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void showsInstalledAppsOnFirstPageAndTheDock() throws Exception {
        // APPS is read as flat pairs, with the component at an even index and its label right
        // after it, so stepping by 2 below 8 installs the first four pairs.
        for (int i = 0; i < 8; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        for (String app : new String[] { "Alpha", "Beta", "Gamma", "Delta" }) {
            // The component is built from the lowercased label, so "Delta" gives
            // com.example.delta/.Main.
            LauncherStart.installApp("com.example." + app.toLowerCase() + "/.Main", app);
        }
        Launcher launcher = LauncherStart.start();

        ArrayList<String> page = LauncherStart.labels(launcher.workspace.getScreenAt(0));
        // containsAll checks neither order nor any other items on the page; the list's toString is
        // the failure message.
        assertTrue(page.toString(), page.containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Delta")));
        // the dock: one app per key of the default toolbar (phone, sms, browser, camera)
        assertEquals(Arrays.asList("Phone", "Messages", "Browser", "Camera"), LauncherStart.labels(launcher.toolbar));
    }

    @Test
    public void aPhoneWhoseModelNameHoldsA7KeepsThePhoneLayout() throws Exception {
        // The manufacturer and model are set before start so the launcher reads them while
        // configuring itself; a 7 in the model name must still leave the phone layout with four
        // columns.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        LauncherStart.start();
        assertFalse(LauncherConfig.isPad);
        assertEquals(4, Launcher.cellCountX);
    }

    @Test
    public void tapOnIconStartsItsApp() throws Exception {
        ComponentName app = LauncherStart.installApp("com.example.alpha/.Main", "Alpha");
        Launcher launcher = LauncherStart.start();

        // The icon is found by the index of its label, which assumes that labels lists the page's
        // children in child order, so the index matches getChildAt.
        View icon = launcher.workspace.getScreenAt(0).getChildAt(
                LauncherStart.labels(launcher.workspace.getScreenAt(0)).indexOf("Alpha"));
        icon.performClick();
        // The shadow records the intent the click started instead of launching it, so its
        // component must equal the one installApp returned.
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void fullFirstPageOpensASecond() throws Exception {
        LauncherConfig config = LauncherConfig.getInstance(RuntimeEnvironment.getApplication());
        // The loop below runs i = 0..perPage inclusive, so it installs one app more than a page
        // holds; with a 4 x 5 grid that is 21 apps, one of which must overflow.
        int perPage = config.cellColumns * config.cellRows;
        for (int i = 0; i <= perPage; i++) {
            LauncherStart.installApp("com.example.app" + i + "/.Main", "App " + i);
        }
        Launcher launcher = LauncherStart.start();

        // Page 0 must be filled exactly to capacity, and the single extra app must make a second
        // screen exist.
        assertEquals(perPage, launcher.workspace.getScreenAt(0).getChildCount());
        assertNotNull(launcher.workspace.getScreenAt(1));
    }

    /**
     * Labels are concatenated from screen 0 to the last, so an app placed on two pages shows up
     * twice for assertEachOnce.
     */
    static ArrayList<String> allPages(Launcher launcher) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < launcher.workspace.getScreenCount(); i++) {
            labels.addAll(LauncherStart.labels(launcher.workspace.getScreenAt(i)));
        }
        return labels;
    }

    static void assertEachOnce(ArrayList<String> labels, int apps) {
        for (int i = 0; i < apps; i++) {
            // Collections.frequency must be exactly 1, which catches both a missing app (0) and
            // one placed twice (2); the label doubles as the failure message.
            assertEquals("App " + i, 1, Collections.frequency(labels, "App " + i));
        }
        // These four labels must survive alongside the installed apps, however many there are.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("App Hub", "APK Installer", "Browser", "Tools")));
    }

    @Test
    public void appsPastNinePagesGetPagesOfTheirOwnAtEveryStart() throws Exception {
        // With the 4 x 5 grid used below, nine pages hold 180 icons, so 200 apps spill past the
        // ninth page.
        for (int i = 0; i < 200; i++) {
            LauncherStart.installApp("org.me.a" + i + "/.Main", "App " + i);
        }
        Launcher launcher = LauncherStart.start();
        assertEachOnce(allPages(launcher), 200);

        // A second start must load the same set again, with nothing duplicated or dropped.
        launcher = FolderTest.restart();
        assertEachOnce(allPages(launcher), 200);

        // apps installed later fill the last page, and one more opens a page after it
        int pages = launcher.workspace.getScreenCount();
        // Counts enough new apps to fill the last page plus one more: if the last page holds 13
        // icons, apps = 200 + 20 - 13 + 1 = 208, so 8 installs, 7 that fill the page and an eighth
        // that opens a new one.
        int apps = 200 + 4 * 5 - launcher.workspace.getScreenAt(pages - 1).getChildCount() + 1;
        for (int i = 200; i < apps; i++) {
            LauncherStart.installApp("org.me.a" + i + "/.Main", "App " + i);
            // The broadcast goes straight to a fresh receiver, with the launcher as context and a
            // package: URI naming the new package; settle lets the queued work finish before the
            // next install.
            new PackageChangeReceiver().onReceive(launcher, new Intent(Intent.ACTION_PACKAGE_ADDED,
                    Uri.fromParts("package", "org.me.a" + i, null)));
            LauncherStart.settle(launcher);
        }
        assertEachOnce(allPages(launcher), apps);
        // Exactly one page is added, so the filling installs went onto the existing last page.
        assertEquals(pages + 1, launcher.workspace.getScreenCount());
    }
}
