/*
 * Robolectric tests that open the Settings preference activity from the launcher, tap its rows by
 * their position in the list adapter, and check what each row starts, stores or shows. Started
 * intents are read from the shadow one at a time, so every check consumes one start. Effects on
 * the launcher, such as hiding, restoring and resetting, are waited for by awaitPage. It settles
 * the launcher and rereads page 0 until a label appears or disappears, for up to 60 s.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The older preference screen (Settings), opened by its tool item in the home screen's Tools
 * folder. Rows are tapped in its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreferenceSettingsTest {
    /**
     * This launcher's component, registered as the preferred home so that the chooser has a
     * default to clear.
     */
    static final ComponentName LAUNCHER = new ComponentName("mobi.ralvoto.launcher6i", Launcher.class.getName());

    @Before
    public void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A tap on the Tools folder of page 1, then on its tool item. */
    static Settings open(Launcher launcher) {
        // The Tools folder is opened, its Settings icon clicked, and the activity built from the
        // intent the launcher started.
        CellLayout tools = FolderTest.open(launcher, DragTest.icon(launcher.workspace.getScreenAt(0), "Tools"));
        DragTest.icon(tools, "Settings").performClick();
        return Robolectric.buildActivity(Settings.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of key in the screen's list. */
    static void tap(Settings settings, String key) {
        Preference row = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // The Preference is matched by identity among the adapter's items and that position is
        // clicked; if the key is not in the list, nothing is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == row) {
                list.performItemClick(null, i, i);
            }
        }
        LockTest.idle(10);
    }

    static String started(Settings settings) {
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Returns null when nothing was started, the action for an intent without a component, and
        // the class name otherwise.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** Runs the main looper until page 1 holds label, or not. */
    static ArrayList<String> awaitPage(Launcher launcher, String label, boolean present) throws Exception {
        ArrayList<String> labels = null;
        // Each round settles the launcher and rereads page 0, and stops once whether it holds
        // label equals present. After 60 s the last labels are returned anyway, so the caller's
        // assert fails.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            LauncherStart.settle(launcher);
            labels = LauncherStart.labels(launcher.workspace.getScreenAt(0));
            if (labels.contains(label) == present) {
                break;
            }
            Thread.sleep(10);
        }
        return labels;
    }

    @Test
    public void iconOrderPadSwitchBackupRestoreAndReset() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        Settings settings = open(launcher);

        tap(settings, "icon_sort");
        // Four sort orders are offered. Picking index 2 restarts the launcher and stores "2" as a
        // string preference, which is read only after an idle.
        AlertDialog orders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, orders.getListView().getCount());
        orders.getListView().performItemClick(null, 2, 2);
        assertEquals(Launcher.class.getName(), started(settings));
        LockTest.idle(10);
        assertEquals("2", settings.getPrefs().getString("icon_sort", null));

        // the tablet layout comes at the next start, as the tip says
        tap(settings, "pad_switch");
        // Both the check box and the stored preference flip, and the toast tells that the new
        // layout waits for the next start.
        assertTrue(((CheckBoxPreference) settings.findPreference("pad_switch")).isChecked());
        assertTrue(settings.getPrefs().getBoolean("pad_switch", false));
        assertEquals(launcher.getString(R.string.changed_pad_tips), ShadowToast.getTextOfLatestToast());

        tap(settings, "settings_backup");
        assertEquals(launcher.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
        // Only the summary's prefix is checked, since the rest depends on when the backup ran.
        assertTrue(settings.findPreference("settings_backup").getSummary().toString().startsWith("Last backup: 2"));

        // Mail hidden after the backup: the restore brings it back, and so does the reset
        launcher.setItemHidden((AtomItemInfo) ((BubbleTextView) DragTest.icon(launcher.workspace.getScreenAt(0), "Mail")).getTag(), true);
        assertFalse(awaitPage(launcher, "Mail", false).contains("Mail"));
        // Restore restarts the launcher and brings back the backed-up state, in which Mail was
        // still shown.
        tap(settings, "settings_restore");
        assertEquals(Launcher.class.getName(), started(settings));
        assertTrue(awaitPage(launcher, "Mail", true).contains("Mail"));

        launcher.setItemHidden((AtomItemInfo) ((BubbleTextView) DragTest.icon(launcher.workspace.getScreenAt(0), "Mail")).getTag(), true);
        assertFalse(awaitPage(launcher, "Mail", false).contains("Mail"));
        tap(settings, "settings_reset");
        assertEquals(Launcher.class.getName(), started(settings));
        // Reset brings back page 0's default order with Mail in its place.
        assertEquals("[App Hub, Calendar, Mail, Maps, Music, Notes, APK Installer, Browser, Tools]", awaitPage(launcher, "Mail", true).toString());
    }

    @Test
    public void appLockAndGardenAskForTheLockFirst() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        Settings settings = open(launcher);
        // no lock yet: the picker and the garden's settings open at once
        tap(settings, "applock_chooser");
        assertEquals(ApplicationSelector.class.getName(), started(settings));
        tap(settings, "garden_chooser");
        assertEquals(HiddenAppSetting.class.getName(), started(settings));

        // With a pattern saved, each row first starts verification, with request code 4 for the
        // app lock and 5 for the garden, and its screen opens only after the right pattern.
        Launcher.lockController.getLockUtils().savePattern(LockTest.cells(LockTest.PATTERN));
        tap(settings, "applock_chooser");
        VerifyLockPatternActivity verify = LockTest.next(settings, VerifyLockPatternActivity.class, 4);
        LockTest.draw(verify.patternView, LockTest.PATTERN);
        LockTest.answer(settings, verify);
        assertEquals(ApplicationSelector.class.getName(), started(settings));

        tap(settings, "garden_chooser");
        verify = LockTest.next(settings, VerifyLockPatternActivity.class, 5);
        LockTest.draw(verify.patternView, LockTest.PATTERN);
        LockTest.answer(settings, verify);
        assertEquals(HiddenAppSetting.class.getName(), started(settings));

        // the pattern not drawn: nothing opens
        tap(settings, "garden_chooser");
        verify = LockTest.next(settings, VerifyLockPatternActivity.class, 5);
        // Pending starts are cleared before back is pressed, so a null afterwards means the
        // cancelled result started nothing.
        shadowOf(launcher.getApplication()).clearNextStartedActivities();
        verify.onBackPressed();
        LockTest.answer(settings, verify);
        assertNull(started(settings));
    }

    @Test
    public void theLauncherChooserClearsTheDefaultLauncher() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        Settings settings = open(launcher);
        // with no default the system asks at once
        tap(settings, "launcher_chooser");
        // With no preferred home set, the row starts an implicit ACTION_MAIN intent.
        assertEquals(Intent.ACTION_MAIN, started(settings));

        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Once this launcher is the preferred home, the row opens ClearPreferredLauncher instead,
        // with request code 100.
        launcher.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, LAUNCHER);
        tap(settings, "launcher_chooser");
        ClearPreferredLauncher chooser = LockTest.next(settings, ClearPreferredLauncher.class, 100);
        ListView list = chooser.getListView();
        // populateItems creates the list's rows, so row 0 exists; it shows the app name with its
        // preferred box checked.
        shadowOf(list).populateItems();
        assertEquals(launcher.getString(R.string.app_name), ((TextView) list.getChildAt(0).findViewById(R.id.launcher_label)).getText().toString());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.launcher_perferred)).isChecked());

        // Clicking the row clears the preference and starts ACTION_MAIN again; answering its
        // result then finishes Settings.
        shadowOf(list).performItemClick(0);
        assertNull(LauncherChooserHelper.getPreferred(launcher));
        assertEquals(Intent.ACTION_MAIN, shadowOf(chooser).getNextStartedActivity().getAction());
        LockTest.answer(settings, chooser);
        assertTrue(settings.isFinishing());
    }
}
