/*
 * Checks the hub screen reached from its desktop icon. Every row of the hub starts its own screen.
 * The notes fetched from the local server at launcher start are stored, counted as unread, listed,
 * opened, and their links followed. A last test covers the offline case, where both the notes and
 * the guide show empty states. The static NotificationCache instance is cleared before each test
 * by reflection, and the GuideTest helpers are reused for looper waits and row lookups.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.hub.HubActivity;
import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.hub.PushMsgActivity;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import cn.belrotor.theme.manager.ui.ThemeManagerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.notification.NotificationCache;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;
import stubserver.StubServer;

/** The hub, opened by its desktop icon, and its messages: the notes that the stand-in server sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the notifications' cache lives as long as the process: each test is a new one
        Field instance = NotificationCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next use build a new cache.
        instance.set(null, null);
    }

    /** The hub, from a tap on its desktop icon. */
    static HubActivity openHub(Launcher launcher) {
        ArrayList<String> labels = LauncherStart.labels(launcher.workspace.getScreenAt(0));
        // The labels go into the failure message, so a missing icon shows what the page held.
        assertTrue(labels.toString(), labels.contains("App Hub"));
        View icon = launcher.workspace.getScreenAt(0).getChildAt(labels.indexOf("App Hub"));
        icon.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ShortcutRegistry.hubActivityAction, intent.getAction());
        // The hub is built from the intent carrying hubActivityAction, since Robolectric does not
        // launch it.
        return Robolectric.buildActivity(HubActivity.class, intent).setup().get();
    }

    /** The notes that the launcher's start fetched, once they are stored. */
    private List notes() throws Exception {
        // loadNotes returns null until the fetched notes are stored. It is polled, then called
        // once more for the result.
        GuideTest.await(() -> new NoticeManager(app).loadNotes(app, 1) != null);
        return new NoticeManager(app).loadNotes(app, 1);
    }

    private static ArrayList<String> list(PushMsgActivity messages) {
        ListView list = (ListView) messages.findViewById(R.id.notice_listviews);
        ArrayList<String> shown = new ArrayList<String>();
        // A list with no adapter gives an empty result, as in the offline test.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            shown.add(GuideTest.text(list.getAdapter().getView(i, null, list), R.id.notice_title));
        }
        return shown;
    }

    private PushMsgActivity openMessages(HubActivity hub) {
        GuideTest.clickRow(hub, "Messages");
        PushMsgActivity messages = Robolectric.buildActivity(PushMsgActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The main looper is idled so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    @Test
    public void eachItemOfTheHubOpensItsScreen() throws Exception {
        HubActivity hub = openHub(LauncherStart.start());
        String[][] items = { { "Messages", PushMsgActivity.class.getName() },
                { "Themes", ThemeManagerActivity.class.getName() },
                { "Online wallpapers", WallpaperOnlineActivity.class.getName() },
                { "Plugins", PluginSettingActivity.class.getName() },
                { "Settings", IosLikeSettingActivity.class.getName() },
                { "About", AboutUsActivity.class.getName() } };
        for (String[] item : items) {
            GuideTest.clickRow(hub, item[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(item[0], item[1], started.getComponent().getClassName());
            // Each row must start exactly one activity, so a second lookup finds none.
            assertNull(item[0], shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void theServersNotesAreCountedListedOpenedAndTheirLinksFollowed() throws Exception {
        Launcher launcher = LauncherStart.start();
        assertEquals(2, notes().size());
        // the messages row shows the unread count
        HubActivity hub = openHub(launcher);
        ListView rows = ((cn.belrotor.ioslikeui.IosLikeListContainer) ((android.view.ViewGroup) hub
                .findViewById(R.id.container)).getChildAt(0)).getListView();
        // Index 2 of getCompoundDrawables is the right-hand drawable, present while unread notes
        // exist.
        assertNotNull(((TextView) rows.getChildAt(0).findViewById(R.id.detail)).getCompoundDrawables()[2]);

        PushMsgActivity messages = openMessages(hub);
        assertEquals("[Messages 7 is out, Welcome]", list(messages).toString());
        ListView list = (ListView) messages.findViewById(R.id.notice_listviews);

        // a plain note opens its page; it is read now
        View row = list.getAdapter().getView(1, null, list);
        // Position 1 is Welcome, a plain note. Opening it leaves one unread note.
        list.performItemClick(row, 1, 1);
        assertEquals("id=1 -> Welcome", LauncherStart.browse(launcher));
        assertEquals(1, new NoticeManager(app).loadUnreadNotes("0").size());

        // a pop-up note shows itself first; its details button follows the link
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View dialog = ((android.app.Dialog) IosLikeDialogBuilder.getCurrentDialog()).getWindow().getDecorView();
        assertTrue(GuideTest.find(dialog, "Messages 7 is out") != null);
        GuideTest.find(dialog, "Details").performClick();
        assertEquals("id=2 -> Messages 7 is out", LauncherStart.browse(launcher));
        // Following its Details link marks the second note read, so no unread notes remain.
        assertEquals(0, new NoticeManager(app).loadUnreadNotes("0").size());
    }

    @Test
    public void withTheNetworkOffTheNotesAndTheGuideAreEmptyAndSaySo() throws Exception {
        StubServer.start();
        // Starting and then stopping the server leaves nothing to answer, and the WiFi network is
        // reported as disconnected before launch.
        StubServer.stop();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, false));
        Launcher launcher = LauncherStart.launch();

        HubActivity hub = openHub(launcher);
        PushMsgActivity messages = openMessages(hub);
        assertEquals(0, list(messages).size());
        // With no notes, the list is empty and the no-notice text reads "No messages".
        assertEquals("No messages", ((TextView) messages.findViewById(R.id.no_notice)).getText().toString());

        Guide_Activity guide = GuideTest.openGuide(launcher);
        // The guide's list is hidden and the percent view shows, which is the offline way
        // openGuide's wait can end.
        assertEquals(View.GONE, guide.findViewById(GuideIds.LIST).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(GuideIds.PERCENT).getVisibility());
        // the banner offers the default app
        assertEquals("Messages", ((TextView) guide.findViewById(GuideIds.BANNER_TITLE)).getText().toString());
        // The server is started again for the tests that follow.
        StubServer.start();
    }
}
