/*
 * Drives the settings activity through its real views, the way a user would. open starts it from
 * an intent and runs the main looper until posted work is done. groups and row find rows by their
 * visible title, and click and flip fire list-item clicks and switch clicks. The tests then check
 * what the activity left behind: saved preferences, toasts, dialogs and started activities. The
 * licence tests use awaitCheck, which keeps running the main looper until the check answers with a
 * dialog or by starting an activity. The helpers are static, and some are public, so other tests
 * can drive the same screen.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import license.LicenseServer;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.utils.TaskServiceTest;
import mobi.ralvoto.utils.TaskUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fixed phone-sized screen matters because row looks only at a list's child views. Only rows
 * that are laid out on screen have a child view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IosLikeSettingActivityTest {

    /** Opens the settings as the hub does: an intent to the activity. */
    public static IosLikeSettingActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        IosLikeSettingActivity activity = Robolectric.buildActivity(IosLikeSettingActivity.class,
                new Intent(app, IosLikeSettingActivity.class)).setup().get();
        // Running the posted work now means the lists are filled before the caller looks for rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ArrayList<IosLikeListContainer> groups(IosLikeSettingActivity activity) {
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.container);
        ArrayList<IosLikeListContainer> groups = new ArrayList<IosLikeListContainer>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Every child of the container is cast to IosLikeListContainer, so any other kind of
            // child would throw ClassCastException.
            groups.add((IosLikeListContainer) page.getChildAt(i));
        }
        return groups;
    }

    /** The shown row whose title is title. */
    static View row(IosLikeSettingActivity activity, String title) {
        for (IosLikeListContainer group : groups(activity)) {
            ListView list = group.getListView();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row without an R.id.title view throws a NullPointerException here, not a clean
                // miss.
                if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                    return row;
                }
            }
        }
        // An AssertionError that names the missing title makes the failing test say which row it
        // could not find.
        throw new AssertionError("no row " + title);
    }

    static void click(View row) {
        ListView list = (ListView) row.getParent();
        // performItemClick needs the adapter position of the view. The position is also passed as
        // the item id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    static IosLikeToggleButton toggle(IosLikeSettingActivity activity, String title) {
        return (IosLikeToggleButton) row(activity, title).findViewById(R.id.toggle);
    }

    public static void flip(IosLikeSettingActivity activity, String title) {
        toggle(activity, title).performClick();
        // Idling after the click lets any work posted by the switch run before the caller reads
        // preferences or reopens the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsItsGroupsAndFlippedSwitchesStaySaved() {
        IosLikeSettingActivity activity = open();
        ArrayList<String> titles = new ArrayList<String>();
        for (IosLikeListContainer group : groups(activity)) {
            titles.add(((TextView) group.findViewById(R.id.title)).getText().toString());
        }
        // Compares the group titles in screen order, so moving a group breaks this check.
        assertEquals(Arrays.asList("Effects", "Pages", "Privacy", "App hub", "More settings", "Licence", "Version"), titles);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // animations and the widget page (layer mode 1) are on until first flipped
        assertTrue(toggle(activity, "Animations").isChecked());
        assertTrue(toggle(activity, "Widget page").isChecked());
        flip(activity, "Animations");
        flip(activity, "Widget page");

        SharedPreferences prefs = SettingsHelper.getInstance(activity).getPreferences();
        assertFalse(prefs.getBoolean("effects_ani_switch", true));
        // The widget page switch starts at layer mode 1 and flipping it saves 3. The animation
        // switch saves false under effects_ani_switch.
        assertEquals(3, prefs.getInt("widget_layer_mode", 1));
        // A newly built activity shows both switches off, which proves they are read back from
        // preferences and not from the old activity.
        IosLikeSettingActivity reopened = open();
        assertFalse(toggle(reopened, "Animations").isChecked());
        assertFalse(toggle(reopened, "Widget page").isChecked());
    }

    @Test
    public void wallpaperPasswordSwitchNeedsALock() {
        IosLikeSettingActivity activity = open();
        flip(activity, "Wallpapers without password");

        // With no lock set up, the flip is refused: the toast asks for a lock, and both the
        // preference and the switch stay on.
        assertEquals(activity.getString(R.string.tips_lock_setting_lockmode), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsHelper.getInstance(activity).getPreferences().getBoolean("wallpaper_password_switch", true));
        assertTrue(toggle(activity, "Wallpapers without password").isChecked());
    }

    @Test
    public void versionRowAndTheRemovalPage() {
        IosLikeSettingActivity activity = open();
        assertEquals(PackageUtils.getAppVersionName(activity),
                ((TextView) row(activity, "Version").findViewById(R.id.detail)).getText().toString());

        click(row(activity, "Remove the app hub"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the removal row opens a dialog whose title repeats the row's title.
        assertEquals("Remove the app hub", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The "Get" button is found by its text, searching the whole decor view of the dialog.
        TextView get = findText((ViewGroup) dialog.getWindow().getDecorView(), "Get");
        get.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Pressing it starts an ACTION_VIEW intent whose data is exactly REMOVE_APP_HUB.
        assertEquals(IosLikeSettingActivity.REMOVE_APP_HUB, page.getDataString());
    }

    static TextView findText(ViewGroup group, String text) {
        // Searches depth first and returns the first TextView whose text matches, or null if none
        // does. When a subtree contains a match, that subtree is searched a second time to return
        // it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup && findText((ViewGroup) v, text) != null) {
                return findText((ViewGroup) v, text);
            }
        }
        return null;
    }

    /** Runs the main looper until the licence check has answered. */
    static void awaitCheck(IosLikeSettingActivity activity) throws InterruptedException {
        click(row(activity, "Check the licence"));
        // Waits up to 60 seconds of wall-clock time, sleeping 10 ms and idling the main looper on
        // each pass. It stops at the first dialog or started activity. peek leaves the started
        // activity in place so the test can still take it afterwards. If time runs out, the loop
        // just ends and the test's own assertions fail.
        for (long end = System.currentTimeMillis() + 60000; ShadowDialog.getLatestDialog() == null
                && shadowOf(activity.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaskServiceTest.sign(app);
        // The server answers at the address in the license_server string. It is stopped in
        // finally, so its port is freed even when an assertion fails.
        HttpServer server = LicenseServer.start(app.getString(R.string.license_server));
        try {
            // The flag is set to true first, so the refusal is seen to clear it.
            AlarmPrefs.putFlag(app, "remove_apphub_flag", true);
            IosLikeSettingActivity activity = open();
            awaitCheck(activity);

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Invalid licence", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // The default passed here is true, so reading false means the check really wrote
            // false.
            assertFalse(AlarmPrefs.getFlag(app, "remove_apphub_flag", true));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableLicenceServerWarns() throws Exception {
        IosLikeSettingActivity activity = open();
        awaitCheck(activity);

        // No server is started in this test, so the check answers by opening TaskUI instead of a
        // dialog.
        assertEquals(TaskUI.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
