/*
 * Exercises the APK installer from the desktop. open taps its icon, takes the intent it starts,
 * points that intent at a temporary folder of copied APKs and builds the activity; rows drives the
 * main looper until loading ends and reads the row labels. The test then checks the merged list,
 * and checks that tapping a remote row's install button yields a package-installer intent for a
 * non-empty downloaded file.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.apkinstaller.ApkInstallActivity;
import cn.belrotor.launcher2.apkinstaller.AppViewHolder;
import mobi.ralvoto.launcher6i.R;

/**
 * The APK installer, opened from its desktop icon: the APK files of a folder and the remote apps
 * of the stand-in's list, less those its channel's filter drops; a remote one is downloaded and
 * handed to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApkInstallerTest {
    Application app = RuntimeEnvironment.getApplication();

    /** Taps the installer's desktop icon and opens what it starts, on a folder holding the given APKs. */
    static ApkInstallActivity open(Launcher launcher, String... apks) throws Exception {
        // Walks every workspace item, so the last one titled APK Installer wins; if none matches,
        // icon stays null and the click throws a NullPointerException.
        View icon = null;
        for (Object o : launcher.model.workspaceItems) {
            if ("APK Installer".equals(((ItemInfo) o).getTitle())) {
                icon = ((ItemInfo) o).getAttachedViews().get(0);
            }
        }
        icon.performClick();
        // The intent the icon's click starts is taken back here so that the activity can be built
        // from it by hand.
        Intent intent = AppHubTest.awaitInstall(launcher);
        // A fresh temporary folder for each call, so APKs from an earlier open never show up in
        // the next one.
        File dir = Files.createTempDirectory("apps").toFile();
        for (String apk : apks) {
            // APKs are copied by name from the project's stubs folder; an unknown name makes the
            // copy throw.
            Files.copy(new File("stubs/server/data/apkinstaller/apk/" + apk).toPath(), new File(dir, apk).toPath());
        }
        intent.putExtra("apps_path", "file://" + dir.getPath());
        return Robolectric.buildActivity(ApkInstallActivity.class, intent).setup().get();
    }

    /** Runs the looper until the list is loaded; the labels of its rows. */
    static ArrayList<String> rows(ApkInstallActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        // Polls every 10 ms, idling the main looper, while the progress view is visible, and gives
        // up after 60 seconds; the idle that follows lets the list lay out its rows.
        for (long end = System.currentTimeMillis() + 60000; activity.findViewById(R.id.load_progress).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> labels = new ArrayList<String>();
        // Only rows the ListView has laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    @Test
    public void listsLocalAndRemoteAppsAndInstallsADownloadedOne() throws Exception {
        Launcher launcher = LauncherStart.start();
        ApkInstallActivity activity = open(launcher, "com.example.flashlight.apk");
        // Wallet is dropped by the channel's filter
        assertEquals("[Flashlight, Podcasts, Translate]", rows(activity).toString());

        ListView list = (ListView) activity.findViewById(R.id.app_list);
        ((AppViewHolder) list.getChildAt(1).getTag()).installButton.performClick();
        Intent install = AppHubTest.awaitInstall(activity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("com.example.podcasts.apk"));
        // A non-empty file shows the download had finished before the install was handed over.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }
}
