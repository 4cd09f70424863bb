/*
 * Checks the APK installer when its remote list cannot be reached: with one APK in the folder only
 * that one is listed, and with an empty folder no rows appear, the load error toast shows and the
 * activity finishes.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.apkinstaller.ApkInstallActivity;
import mobi.ralvoto.launcher6i.R;

/**
 * The APK installer with the stand-in server stopped (this class starts none, so its hosts have no
 * server): the local APKs alone are listed; with none either, it says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApkInstallerOfflineTest {
    @Test
    public void withoutTheServerOnlyLocalApksShow() throws Exception {
        Launcher launcher = LauncherStart.settle(org.robolectric.Robolectric.buildActivity(Launcher.class).setup().get());
        ApkInstallActivity activity = ApkInstallerTest.open(launcher, "com.example.flashlight.apk");
        assertEquals("[Flashlight]", ApkInstallerTest.rows(activity).toString());

        // A second open, this time on an empty folder: with nothing local and nothing remote the
        // installer reports the load error and closes.
        activity = ApkInstallerTest.open(launcher);
        assertEquals("[]", ApkInstallerTest.rows(activity).toString());
        assertEquals(activity.getString(R.string.apkinstaller_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
