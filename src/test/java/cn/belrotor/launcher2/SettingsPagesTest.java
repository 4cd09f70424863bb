/*
 * Robolectric tests that work the settings pages as a user would, then check the launcher, the
 * saved settings, and the toasts, dialogs and activities that follow. fromSettings opens the main
 * settings and clicks a row by its title. It checks which activity that click started, then builds
 * that activity from the same intent. row and click find and press list rows by their title text,
 * while tapDialog and type act on the latest dialog. Every step ends by idling the main looper, so
 * posted work is done before the next assertion. prefs reads the same preferences that the pages
 * write.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import cn.belrotor.launcher2.ui.ios.AdvanceSettingsActivity;
import cn.belrotor.launcher2.ui.ios.FontAndIconSettings;
import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.HomePageSettingActivity;
import cn.belrotor.launcher2.ui.ios.IconSortActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.SearchDomainSettings;
import cn.belrotor.launcher2.ui.ios.SearchPageSettings;
import cn.belrotor.launcher2.ui.ios.SettingsBrowserShortcutActivity;
import cn.belrotor.launcher2.ui.ios.ShortcutSettingsActivity;
import cn.belrotor.launcher2.ui.ios.WidgetEffect;
import cn.belrotor.launcher2.ui.ios.WidgetEffectSettingsActivity;
import cn.belrotor.launcher2.ui.ios.WidgetSettingsActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.utils.TaskUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pages that the main settings open, each used as a person would: from its row in the main
 * settings, then what the launcher does after the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPagesTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the idle
     * then runs what those steps posted, so its list rows exist when row looks for them.
     */
    static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page that the main settings' row title opens. */
    static <T extends Activity> T fromSettings(String title, Class<T> page) {
        // Fails if the click started a different page; the intent the settings sent, extras
        // included, is the one the page is built from.
        IosLikeSettingActivity settings = open(IosLikeSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IosLikeSettingActivity.class));
        click(row(settings, title));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return open(page, intent);
    }

    /** The shown row whose title is title. */
    static View row(Activity activity, String title) {
        // The search starts at the window's decor view; a title that no laid-out list row shows
        // fails the test here instead of returning null.
        View row = find(activity.getWindow().getDecorView(), title);
        if (row == null) {
            throw new AssertionError("no row " + title);
        }
        return row;
    }

    /**
     * Depth-first: inside a ListView only the children laid out now are checked, each by the text
     * of its R.id.title view, and the matching row itself is returned, not its title. Any other
     * view group is searched child by child, and the first match wins.
     */
    private static View find(View view, String title) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
                if (title.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The row must be a direct child of a ListView; it is clicked as that list's item, with its
     * position also used as the id, which is what the page's item-click listener gets from a real
     * tap.
     */
    static void click(View row) {
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of the latest dialog that reads text. */
    static void tapDialog(String text) {
        // Only the newest dialog shown is searched, and the first TextView of any kind whose text
        // matches exactly is clicked; if none matches, nothing is clicked but the looper is still
        // idled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View v : views(dialog.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * view itself first, then every view under it in pre-order, as one flat list.
     */
    static java.util.ArrayList<View> views(View view) {
        java.util.ArrayList<View> all = new java.util.ArrayList<View>(Arrays.asList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /** Types into the latest dialog's field and taps OK. */
    static void type(String text) {
        // Every EditText in the dialog gets the text, not only the first one.
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof EditText) {
                ((EditText) v).setText(text);
            }
        }
        tapDialog("OK");
    }

    static String detail(View row) {
        return ((TextView) row.findViewById(R.id.detail)).getText().toString();
    }

    /**
     * The preferences the settings pages write, read by the tests to see a choice saved.
     */
    static SharedPreferences prefs() {
        return SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * APPS is read two entries at a time, each pair passed to installApp, starting at index 8; the
     * first eight entries are not installed here.
     */
    static Launcher startWithApps() throws Exception {
        for (int i = 8; i < LauncherStart.APPS.length; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        return LauncherStart.start();
    }

    /**
     * Labels of the icons on the first desktop screen in child order, which the order assertions
     * compare.
     */
    static java.util.ArrayList<String> page(Launcher launcher) {
        return LauncherStart.labels(launcher.workspace.getScreenAt(0));
    }

    /**
     * Number of recorded uses: the rows the content resolver returns for
     * ClickHistoryUris.silentUri.
     */
    static int uses(Launcher launcher) {
        Cursor c = launcher.getContentResolver().query(ClickHistoryUris.silentUri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Taps the icon, which records a use of its app on a thread of its own. */
    static void use(Launcher launcher, String label) throws Exception {
        // Polls every 10 ms until the use count changes or a minute has passed; a timeout does not
        // fail here, so a use that never gets recorded shows up in the test's later assertions.
        // The icon is found at the label's index in page.
        int uses = uses(launcher);
        launcher.workspace.getScreenAt(0).getChildAt(page(launcher).indexOf(label)).performClick();
        for (long end = System.currentTimeMillis() + 60000; uses(launcher) == uses && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    @Test
    public void iconsFollowTheOrderChosen() throws Exception {
        Launcher launcher = startWithApps();
        // The order before any sort, with Notes sixth; one use of Notes follows.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), page(launcher));
        use(launcher, "Notes");
        IconSortActivity sort = fromSettings("Icon order and backup", IconSortActivity.class);

        // By use starts the Launcher activity again; Notes, the only app used, moves to the front,
        // and the rest keep their former order.
        click(row(sort, "By use"));
        assertEquals(Launcher.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("Notes", "App Hub", "Calendar", "Mail", "Maps", "Music", "APK Installer", "Browser", "Tools"), page(launcher));
        click(row(sort, "By name"));
        // By name is alphabetical, so APK Installer comes before App Hub.
        assertEquals(Arrays.asList("APK Installer", "App Hub", "Browser", "Calendar", "Mail", "Maps", "Music", "Notes", "Tools"), page(launcher));
        // The choice is saved as the string "1" under icon_sort, whose default is "0".
        assertEquals("1", prefs().getString("icon_sort", "0"));
    }

    @Test
    public void aBackupIsRestoredAfterAChange() throws Exception {
        Launcher launcher = startWithApps();
        IconSortActivity sort = fromSettings("Icon order and backup", IconSortActivity.class);
        // External storage is not mounted yet, so the backup is refused with a toast until the
        // state is set to MEDIA_MOUNTED below.
        click(row(sort, "Back up the desktop"));
        assertEquals("The storage is not available.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no backup yet: the restore says so and changes nothing
        click(row(sort, "Restore the desktop"));
        assertEquals("There is no backup to restore.", ShadowToast.getTextOfLatestToast());

        click(row(sort, "Back up the desktop"));
        assertEquals("The desktop is backed up.", ShadowToast.getTextOfLatestToast());
        // A use of Music followed by By use puts Music first, a change the restore must undo.
        use(launcher, "Music");
        click(row(sort, "By use"));
        assertEquals("Music", page(launcher).get(0));

        // The restore asks for confirmation in a dialog; LauncherStart.settle runs after the OK
        // and before the labels are read.
        click(row(sort, "Restore the desktop"));
        tapDialog("OK");
        LauncherStart.settle(launcher);
        // The order at backup time comes back, with Music fifth again.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), page(launcher));
    }

    @Test
    public void theDomainPickedIsSearchedAtAndTheNameIsChecked() {
        SearchPageSettings search = fromSettings("Search page", SearchPageSettings.class);
        click(row(search, "Device name"));
        // MyTablet1 is refused, and the detail still shows Phone; Tab is accepted.
        type("MyTablet1");
        assertEquals("Phone", detail(row(search, "Device name")));
        click(row(search, "Device name"));
        type("Tab");
        assertEquals("Tab", detail(row(search, "Device name")));
        // The accepted name also ends LauncherConfig.searchHint.
        assertTrue(LauncherConfig.searchHint.endsWith("Tab"));

        click(row(search, "Search domain"));
        // The domain row starts its picker for a result; the picker is built from that very
        // request intent.
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchDomainSettings picker = open(SearchDomainSettings.class, request);
        click(row(picker, "www.bing.com"));
        // Picking a row finishes the picker and already changes the search URL, which ends with
        // the domain parameter and an empty q=.
        assertTrue(picker.isFinishing());
        assertTrue(SearchConfig.buildSearchUrl(picker).endsWith("&domain=www.bing.com&q="));
        // Robolectric does not pass results between these activities, so the picker's result
        // intent is handed to the settings page by hand; its detail then shows the domain.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("www.bing.com", detail(row(search, "Search domain")));
    }

    @Test
    public void aLicensedDomainWaitsForTheLicence() throws Exception {
        // The picker is opened directly here, not from the settings.
        SearchDomainSettings picker = open(SearchDomainSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchDomainSettings.class));
        click(row(picker, "search.example"));
        tapDialog("Check the licence");
        // nothing answers at the licence server: the check warns, the domain stays
        for (long end = System.currentTimeMillis() + 60000; shadowOf(picker.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The warning arrives as a TaskUI activity, the picker stays open, and search_domain
        // remains 0, so the licensed domain was not saved.
        assertEquals(TaskUI.class.getName(), shadowOf(picker.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(picker.isFinishing());
        assertEquals(0, prefs().getInt("search_domain", 0));
    }

    @Test
    public void theWidgetEffectChosenTurnsThePage() {
        WidgetSettingsActivity widgets = fromSettings("Widget page settings", WidgetSettingsActivity.class);
        click(row(widgets, "Effect"));
        Intent request = shadowOf(widgets).getNextStartedActivityForResult().intent;
        WidgetEffectSettingsActivity effects = open(WidgetEffectSettingsActivity.class, request);
        click(row(effects, "Cube"));
        // The effects page's result code and intent are passed on unchanged.
        shadowOf(widgets).receiveResult(request, shadowOf(effects).getResultCode(), shadowOf(effects).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cube", detail(row(widgets, "Effect")));

        // The right button saves the choice both in widget_effect_position and in WidgetEffect's
        // static effectPosition, read by reflection; both are 1 for Cube.
        widgets.getRightButton().performClick();
        assertEquals(1, prefs().getInt("widget_effect_position", 0));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(WidgetEffect.class, "effectPosition"));
    }

    @Test
    public void layoutAndIconRowsApplyAtTheNextStart() throws Exception {
        AdvanceSettingsActivity advance = fromSettings("Advanced", AdvanceSettingsActivity.class);
        ((ViewGroup) ((ViewGroup) advance.findViewById(R.id.container)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the container's first group is the switch whose click sets pad_switch.
        assertTrue(prefs().getBoolean("pad_switch", false));

        FontAndIconSettings icons = fromSettings("Font and icons", FontAndIconSettings.class);
        // The row titled 5 is the one that makes Launcher.cellCountY 5 after the next start.
        click(row(icons, "5"));
        icons.getRightButton().performClick();
        assertTrue(icons.isFinishing());
        // Both choices take effect on this new launcher: five cells high and the pad layout.
        LauncherStart.start();
        assertEquals(5, Launcher.cellCountY);
        assertTrue(LauncherConfig.isPad);
    }

    @Test
    public void anAppHiddenLeavesTheDesktopUntilTheReset() throws Exception {
        Launcher launcher = startWithApps();
        HideAppSettingActivity hide = fromSettings("Hide apps", HideAppSettingActivity.class);
        // Notes is clicked twice and ends up shown again, so only Maps is hidden when the right
        // button saves.
        click(row(hide, "Maps"));
        click(row(hide, "Notes"));
        click(row(hide, "Notes"));
        hide.getRightButton().performClick();
        // The desktop and the hidden count are read only after LauncherDbHelperTest.waitForWorker
        // returns.
        LauncherDbHelperTest.waitForWorker();
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Music", "Notes", "APK Installer", "Browser", "Tools"), page(launcher));
        assertEquals(1, launcher.model.getHiddenCount());

        hide = fromSettings("Hide apps", HideAppSettingActivity.class);
        // On the reopened page the hidden Maps row shows a check mark as its detail.
        assertEquals("\u2713", detail(row(hide, "Maps")));
        ((ViewGroup) hide.findViewById(R.id.container)).getChildAt(1).performClick();
        // The container's second child is the reset: Maps returns to the desktop and the hidden
        // count drops to 0.
        assertTrue(page(launcher).contains("Maps"));
        assertEquals(0, launcher.model.getHiddenCount());
    }

    @Test
    public void shortcutsGoWhereTheSettingsPutThem() throws Exception {
        Launcher launcher = startWithApps();
        // The page is built from a controller so that it can be paused; the pause and one second
        // of looper time come before the shortcut arrives.
        ActivityController<ShortcutSettingsActivity> page = Robolectric.buildActivity(ShortcutSettingsActivity.class).setup();
        click(row(page.get(), "Icon pages"));
        page.pause();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The receiver is called directly with the platform's install-shortcut action, a view
        // intent for one component, and a name.
        new InstallShortcutReceiver().onReceive(launcher, new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setClassName("com.example.docs", "com.example.docs.Main"))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Weekly report"));
        LauncherStart.settle(launcher);
        // Icon pages is stored as 1 in shortcut_position, and the shortcut lands on the first
        // desktop screen.
        assertEquals(1, prefs().getInt("shortcut_position", 0));
        assertTrue(page(launcher).contains("Weekly report"));
        // added after the apps, it is the newest by installation time
        click(row(fromSettings("Icon order and backup", IconSortActivity.class), "By installation time"));
        assertEquals("Weekly report", page(launcher).get(page(launcher).size() - 1));
    }

    @Test
    public void homePageAndBrowserOfTheShortcutAreSaved() throws Exception {
        HomePageSettingActivity home = fromSettings("Home page", HomePageSettingActivity.class);
        // The row saves ralvoto_home_page as false; the default read here is true, so a missing
        // key fails the check.
        click(row(home, "The browser's own home page"));
        assertFalse(prefs().getBoolean("ralvoto_home_page", true));

        // An activity labelled Web with a view filter for http, so it is listed as a browser on
        // the shortcut page.
        ComponentName browser = ComponentName.unflattenFromString("com.example.web/.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser).nonLocalizedLabel = "Web";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        SettingsBrowserShortcutActivity shortcut = fromSettings("Browser shortcut", SettingsBrowserShortcutActivity.class);
        click(row(shortcut, "Web"));
        // The choice is saved as an intent URI; parsing it back yields the component.
        assertEquals(browser, Intent.parseUri(prefs().getString("ralvoto_page_browser", null), 0).getComponent());

        // the launcher's browser shortcut opens it at its own home page
        Launcher launcher = LauncherStart.start();
        HomeScreenTest.browserShortcut(launcher).performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(browser, opened.getComponent());
        // No data: with ralvoto_home_page false, the browser is opened without a URL, at its own
        // home page.
        assertEquals(null, opened.getData());
    }
}
