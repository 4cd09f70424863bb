/*
 * Simulates finger swipes on the workspace and checks which page becomes current, including the
 * widget page and the search page to the left of page 0, which have negative indices. It also
 * checks the settings switches for those pages: the search page switch set before a start applies
 * at that start, while a change from its settings page takes effect at once. The browser shortcut
 * is covered as well, with its chooser dialog, its cancel path and the remembered choice. The
 * swipe helpers are timed gestures that the tests reuse with different start points and distances.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivityTest;
import cn.belrotor.launcher2.ui.ios.SearchPageSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The home screen's pages as a finger turns them, the switches of its pages and its browser shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    static void swipe(Launcher launcher, float dx) {
        // The default start point is centred horizontally at 0.9 of the workspace's height.
        swipe(launcher, DragTest.at(launcher.workspace, 0.5f, 0.9f), dx);
    }

    /** A finger down at from, moved dx in four steps and lifted; the pages settle frame by frame. */
    static void swipe(Launcher launcher, float[] from, float dx) {
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, from);
        // The finger moves in quarters with 32 ms of frames before each step, so the gesture has a
        // time base. For dx = -200 the steps are -50, -100, -150 and -200.
        for (int i = 1; i <= 4; i++) {
            DragTest.frames(launcher, 32);
            DragTest.touch(launcher, MotionEvent.ACTION_MOVE, new float[] { from[0] + dx * i / 4, from[1] });
        }
        DragTest.touch(launcher, MotionEvent.ACTION_UP, new float[] { from[0] + dx, from[1] });
        // The 1000 ms of frames let the page settle before the caller checks it.
        DragTest.frames(launcher, 1000);
    }

    @Test
    public void aSwipeFromEmptySpaceTurnsThePagesAndAShortMoveDoesNot() throws Exception {
        LauncherConfig config = LauncherConfig.getInstance(RuntimeEnvironment.getApplication());
        // Filling one whole page of columns times rows gives the launcher a second page to swipe
        // to.
        for (int i = 0; i < config.cellColumns * config.cellRows; i++) {
            LauncherStart.installApp("com.example.app" + i + "/.Main", "App " + i);
        }
        Launcher launcher = LauncherStart.start();
        Workspace pages = launcher.workspace;

        // Half the touch slop is too short to count as a drag, so page 0 stays.
        swipe(launcher, -ViewConfiguration.get(launcher).getScaledTouchSlop() / 2);
        assertEquals(0, pages.getCurrentScreen());
        swipe(launcher, -200);
        assertEquals(1, pages.getCurrentScreen());
        // Two right swipes go from page 1 to 0 and then to the widget page.
        swipe(launcher, 200);
        swipe(launcher, 200);
        assertEquals(pages.indexOfScreen(pages.widgetPage), pages.getCurrentScreen());
        // the widget page's own search field, then the search page
        swipe(launcher, 200);
        swipe(launcher, 200);
        assertEquals(pages.indexOfScreen(pages.getSearchPage()), pages.getCurrentScreen());
        // back from the search page's empty space, and from its input box
        swipe(launcher, DragTest.at(pages, 0.3f, 0.6f), -ViewConfiguration.get(launcher).getScaledTouchSlop() / 2);
        assertEquals(pages.indexOfScreen(pages.getSearchPage()), pages.getCurrentScreen());
        swipe(launcher, DragTest.at(pages, 0.3f, 0.6f), -200);
        assertEquals(pages.indexOfScreen(pages.widgetPage), pages.getCurrentScreen());
        swipe(launcher, 200);
        // A swipe starting on the search input still turns the page.
        swipe(launcher, DragTest.at(pages.getSearchPage().findViewById(mobi.ralvoto.launcher6i.R.id.search_input), 0.5f, 0.5f), -200);
        assertEquals(pages.indexOfScreen(pages.widgetPage), pages.getCurrentScreen());
    }

    @Test
    public void theSearchPageGoesAtTheNextStartAndComesBackAtOnce() throws Exception {
        // The switch is flipped before the start.
        IosLikeSettingActivityTest.flip(IosLikeSettingActivityTest.open(), "Show the search page");
        Launcher launcher = LauncherStart.start();
        swipe(launcher, 200);
        swipe(launcher, 200);
        swipe(launcher, 200);
        // Three right swipes stop at -1. The search page view stays but is GONE, so it cannot be
        // reached.
        assertEquals(-1, launcher.workspace.getCurrentScreen());
        assertEquals(View.GONE, launcher.workspace.getSearchPage().getVisibility());

        SearchPageSettings settings = SettingsPagesTest.fromSettings("Search page", SearchPageSettings.class);
        // Turning it on again from its settings page works without a restart: one more swipe
        // reaches -2.
        SettingsPagesTest.row(settings, "Show the search page").findViewById(mobi.ralvoto.launcher6i.R.id.toggle).performClick();
        swipe(launcher, 200);
        assertEquals(-2, launcher.workspace.getCurrentScreen());
    }

    @Test
    public void theWidgetPageSwitchTakesThePageAwayAtTheNextStart() throws Exception {
        IosLikeSettingActivityTest.flip(IosLikeSettingActivityTest.open(), "Widget page");
        Launcher launcher = LauncherStart.start();
        // With the widget page off, widgetPage is null and one right swipe from page 0 reaches the
        // search page.
        assertNull(launcher.workspace.widgetPage);
        swipe(launcher, 200);
        assertEquals(launcher.workspace.indexOfScreen(launcher.workspace.getSearchPage()), launcher.workspace.getCurrentScreen());
    }

    static ComponentName installBrowser(String component, String label) {
        ComponentName browser = ComponentName.unflattenFromString(component);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered with the given label and an ACTION_VIEW filter for http, so
        // the launcher counts it as a browser.
        pm.addActivityIfNotPresent(browser).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        return browser;
    }

    /** The browser shortcut's icon on the first page. */
    static View browserShortcut(Launcher launcher) {
        CellLayout page = launcher.workspace.getScreenAt(0);
        // The icon is picked at the position of the last "Browser" label among the page's
        // children.
        return page.getChildAt(LauncherStart.labels(page).lastIndexOf("Browser"));
    }

    @Test
    public void theBrowserShortcutOffersTheBrowsersAndOpensThePickedOneAtTheNavigationPage() throws Exception {
        installBrowser("com.example.web/.Main", "Web");
        ComponentName surf = installBrowser("com.example.surf/.Main", "Surf");
        Launcher launcher = LauncherStart.start();
        // Installed browsers do not add icons to the first page.
        assertEquals(Arrays.asList("App Hub", "APK Installer", "Browser", "Tools"), LauncherStart.labels(launcher.workspace.getScreenAt(0)));

        // cancelled, nothing is picked and nothing opens
        browserShortcut(launcher).performClick();
        // After a cancel, no activity starts and no choice is saved under ralvoto_page_browser.
        SettingsPagesTest.tapDialog("Cancel");
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(SettingsPagesTest.prefs().getString("ralvoto_page_browser", null));

        browserShortcut(launcher).performClick();
        // The main looper is idled so the dialog is showing before its views are walked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = null;
        ArrayList<String> browsers = new ArrayList<String>();
        // The CheckBox must be checked. TextViews whose parent is the list are the browser names,
        // which relies on the list being met before its children in this walk.
        for (View v : SettingsPagesTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof ListView) {
                list = (ListView) v;
            } else if (v instanceof CheckBox) {
                assertTrue(((CheckBox) v).isChecked());
            } else if (v.getParent() == list) {
                browsers.add(((android.widget.TextView) v).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Surf", "Web"), browsers);
        // The first entry, Surf, is picked. It opens at the navigation URL and the dialog closes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(surf, opened.getComponent());
        assertEquals(SearchConfig.buildNavUrl(launcher), opened.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the saved one opens at once
        browserShortcut(launcher).performClick();
        // No dialog is needed this time: the saved browser starts directly.
        assertEquals(surf, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
