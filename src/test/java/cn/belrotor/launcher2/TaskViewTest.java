/*
 * Robolectric tests, drawn with native graphics, of the launcher's task view. This is the bar of
 * started apps that a double back slides in under the desktop, together with its edit mode and the
 * quick switches beside it. Apps are started by touching their icons through DragTest's touch
 * helpers. Back presses go straight to the launcher as key events. DragTest.frames then advances
 * time so that animations finish before views are checked. Edit mode is read through Launcher's
 * static methods, and several tests save a picture of the window under target.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivityTest;
import cn.belrotor.launcher2.util.BluetoothStateManager;
import cn.belrotor.launcher2.util.WifiStatusReceiver;
import mobi.ralvoto.launcher6i.R;

/**
 * The task view as a user meets it: apps started from their icons, a double back that slides up
 * the bar of the apps started, its edit mode, and the quick switches left of the bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskViewTest {

    /**
     * A whole back press, down then up, stamped with the same uptime; the time between two calls
     * decides whether they count as a double back.
     */
    static void back(Launcher launcher) {
        long now = SystemClock.uptimeMillis();
        launcher.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        launcher.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * A touch down and up at the same point with no time in between.
     */
    static void tap(Launcher launcher, float[] point) {
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, point);
        DragTest.touch(launcher, MotionEvent.ACTION_UP, point);
    }

    /**
     * Taps the centre of v.
     */
    static void tap(Launcher launcher, View v) {
        tap(launcher, DragTest.at(v, 0.5f, 0.5f));
    }

    /** Mail, then Maps, started from their icons. */
    static Launcher startMailAndMaps() throws Exception {
        // Maps is started last, so it leads the bar; clearing the recorded activities afterwards
        // means later checks see only what later taps start.
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        tap(launcher, DragTest.icon(page, "Mail"));
        tap(launcher, DragTest.icon(page, "Maps"));
        shadowOf(launcher).clearNextStartedActivities();
        return launcher;
    }

    /** A double back opens the task view. */
    static Launcher open(Launcher launcher) {
        // The two presses come back to back, well inside the double-tap timeout, and 400 ms of
        // frames let the slide finish.
        back(launcher);
        back(launcher);
        DragTest.frames(launcher, 400);
        return launcher;
    }

    /** The drawable that the switch shows, by its resource name. */
    static String shows(ImageView icon) {
        // Robolectric records the resource a drawable was made from; its entry name, such as
        // wifi_enabled, names the state the switch shows.
        return icon.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDoubleBackShowsTheAppsStartedLastFirstAndATapStartsOne() throws Exception {
        Launcher launcher = startMailAndMaps();
        // two backs further apart than a double tap open nothing, and the home screen stays
        back(launcher);
        // The wait runs 100 ms past the double-tap timeout, so the next press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        back(launcher);
        TaskView taskView = launcher.taskView;
        assertEquals(View.GONE, taskView.getVisibility());
        assertFalse(launcher.isFinishing());

        // This press follows the one before at once, so together they make the double back.
        back(launcher);
        DragTest.frames(launcher, 400);
        assertEquals(View.VISIBLE, taskView.getVisibility());
        // the desktop has slid up by the bar's height, over the bar of the apps, the last started first
        assertEquals(taskView.getTaskbar().getBarHeight(), taskView.slideOffset);
        assertEquals(Arrays.asList("Maps", "Mail"), LauncherStart.labels(taskView.getTaskbar()));
        LauncherStart.savePicture(launcher, "target/taskview.png");

        tap(launcher, DragTest.icon(taskView.getTaskbar(), "Mail"));
        // Tapping Mail in the bar starts the app in com.example.mail and closes the view.
        assertEquals("com.example.mail", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        DragTest.frames(launcher, 400);
        assertEquals(View.GONE, taskView.getVisibility());
        // The closed view's bar holds no icons; reopening fills it again, as the next test shows.
        assertEquals(0, taskView.getTaskbar().getChildCount());
    }

    @Test
    public void aLongPressEditsTheBarAndTheEmblemClosesAnApp() throws Exception {
        Launcher launcher = open(startMailAndMaps());
        TaskbarLayout bar = launcher.taskView.getTaskbar();
        View mail = DragTest.icon(bar, "Mail");
        // The long press is held and then released where it began, which leaves edit mode on.
        DragTest.longPress(launcher, mail);
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(mail, 0.5f, 0.5f));
        assertTrue(Launcher.isTaskbarEditMode());
        // In edit mode, bar icons carry a RandomRotateAnimation.
        assertTrue(mail.getAnimation() instanceof RandomRotateAnimation);
        // the desktop under the task view keeps still
        assertEquals(null, DragTest.icon(launcher.workspace.getScreenAt(0), "Notes").getAnimation());
        LauncherStart.savePicture(launcher, "target/taskedit.png");

        // a tap beside the emblem closes nothing, and starts nothing in edit mode
        tap(launcher, DragTest.at(mail, 0.6f, 0.6f));
        // A real 400 ms sleep and 400 ms of frames both pass here, as after the emblem tap below,
        // so the two cases are read alike.
        Thread.sleep(400);
        DragTest.frames(launcher, 400);
        assertEquals(Arrays.asList("Maps", "Mail"), LauncherStart.labels(bar));
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());

        // a tap on its emblem: the icon scales out and the app leaves the bar
        tap(launcher, DragTest.at(mail, 0.1f, 0.1f));
        Thread.sleep(400);
        DragTest.frames(launcher, 400);
        // The tap at 0.1 of the width and height lies near the icon's top-left corner, where the
        // emblem is; 0.6 was just off centre.
        assertEquals(Arrays.asList("Maps"), LauncherStart.labels(bar));
        // The removed app's item is left with -1 as its taskbar order.
        assertEquals(-1, ((ItemInfo) mail.getTag()).getTaskbarOrder());

        // a tap above the bar ends edit mode, on the desktop too, and closes the view
        tap(launcher, new float[] { 100, 100 });
        // The point (100, 100) lies above the bar, on the desktop.
        DragTest.frames(launcher, 400);
        assertEquals(View.GONE, launcher.taskView.getVisibility());
        assertFalse(Launcher.isTaskbarEditMode());
        assertFalse(Launcher.isEditMode());
        // Reopened, the bar still holds only Maps, so the removal was kept.
        open(launcher);
        assertEquals(Arrays.asList("Maps"), LauncherStart.labels(bar));
    }

    @Test
    public void theQuickSwitchesChangeTheDeviceAndTheirIcons() throws Exception {
        // the device: bluetooth off, data on, brightness set by hand at 100, wifi on, ringer normal
        // the receivers are the process's: none is left from an earlier test's launcher
        WifiStatusReceiver.resetInstance();
        BluetoothStateManager.resetInstance();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the phone manager for the default data subscription, so a lookup by that id
        // reaches the shadow whose data is enabled.
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setDataEnabled(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Mode 0 is manual brightness, the case where the switch steps the level by hand.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Launcher launcher = open(startMailAndMaps());

        // a swipe to the right in the bar brings the switches
        float[] from = DragTest.at(launcher.taskView.getTaskbar(), 0.1f, 0.5f);
        // The swipe starts near the bar's left edge and moves 200, then 500 px to the right.
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, from);
        DragTest.touch(launcher, MotionEvent.ACTION_MOVE, new float[] { from[0] + 200, from[1] });
        DragTest.touch(launcher, MotionEvent.ACTION_MOVE, new float[] { from[0] + 500, from[1] });
        DragTest.touch(launcher, MotionEvent.ACTION_UP, new float[] { from[0] + 500, from[1] });
        DragTest.frames(launcher, 1500);
        // (the frames draw a corner of the window; the whole window is drawn for the bar to scroll)
        LauncherStart.savePicture(launcher, "target/taskswitches.png");
        ImageView rotation = launcher.findViewById(R.id.switch_bar_iv_1);
        ImageView wifi = launcher.findViewById(R.id.switch_bar_iv_2);
        ImageView bluetooth = launcher.findViewById(R.id.switch_bar_iv_3);
        ImageView data = launcher.findViewById(R.id.switch_bar_iv_4);
        ImageView brightness = launcher.findViewById(R.id.switch_bar_iv_5);
        ImageView sound = launcher.findViewById(R.id.switch_bar_iv_6);
        float[] rotationAt = DragTest.at(rotation, 0.5f, 0.5f);
        // The rotation switch's centre lies inside the window's width, so the swipe brought the
        // switches on screen.
        assertTrue(rotationAt[0] > 0 && rotationAt[0] < launcher.dragLayer.getWidth());
        // The expected icons follow the device set up above, with rotation locked while
        // ACCELEROMETER_ROTATION is not 1.
        assertEquals(Arrays.asList("auto_rotate_locked", "wifi_enabled", "bluetooth_off", "gprs_on", "brightness_high", "sound_on"),
                Arrays.asList(shows(rotation), shows(wifi), shows(bluetooth), shows(data), shows(brightness), shows(sound)));

        tap(launcher, rotation);
        // The tap turns auto rotation on: the system setting reads 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals("auto_rotate_enabled", shows(rotation));

        // the icon follows the system's broadcast of the new wifi state
        tap(launcher, wifi);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Right after the tap the manager reports wifi off; the broadcast sent below carries no
        // state extra.
        assertFalse(wifiManager.isWifiEnabled());
        launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wifi_disabled", shows(wifi));

        tap(launcher, bluetooth);
        // Bluetooth is enabled by the tap, and 500 ms of frames pass before its icon is read.
        DragTest.frames(launcher, 500);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("bluetooth_on", shows(bluetooth));

        // by hand 100 goes to 200, for the system and at once for this window
        tap(launcher, brightness);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // 200 of 255 in the setting is about 0.784 as the window's brightness fraction.
        assertEquals(200 / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("brightness_highest", shows(brightness));

        tap(launcher, sound);
        // From the normal ringer, the sound switch moves to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals("vibration", shows(sound));
    }

    @Test
    public void theWidgetSwitchInTheSettingsTakesTheSwitchesAwayAndBack() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        // The switches' page is the task scroller's widget bar, which starts with a
        // SwitchbarLayout as its first child.
        ViewGroup switches = ((TaskScroller) launcher.findViewById(R.id.taskScroller)).getWidgetBar();
        assertTrue(switches.getChildAt(0) instanceof SwitchbarLayout);
        IosLikeSettingActivity settings = IosLikeSettingActivityTest.open();
        // no widget is chosen: the switches' page goes
        IosLikeSettingActivityTest.flip(settings, "Widget in the task switcher");
        assertEquals(View.GONE, switches.getVisibility());
        IosLikeSettingActivityTest.flip(settings, "Widget in the task switcher");
        assertEquals(View.VISIBLE, switches.getVisibility());
        // Flipped back, the same container again holds a SwitchbarLayout at child 0.
        assertTrue(switches.getChildAt(0) instanceof SwitchbarLayout);
    }

    @Test
    public void aCopiedShortcutCountsForItsAppInTheBar() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        // "Copy as shortcut" in Mail's menu: the copy, on the widget page, is kept out of the bar
        IconMenuTest.choose(launcher, DragTest.icon(launcher.workspace.getScreenAt(0), "Mail"), "Copy as shortcut");
        // After onHomeClick, the copy is the first child of the widget page's first page.
        launcher.onHomeClick();
        View copy = launcher.workspace.widgetPage.getPage(0).getChildAt(0);
        // a tap on it there
        launcher.openShortcut(copy, (ShortcutInfo) copy.getTag());
        // The shortcut is opened with its own ShortcutInfo from the view's tag, as a tap would.
        open(launcher);
        assertEquals(Arrays.asList("Mail"), LauncherStart.labels(launcher.taskView.getTaskbar()));
        // The bar's only entry is tagged with an AppItemInfo, not the copy's ShortcutInfo, so the
        // app is listed once under its own item.
        assertTrue(launcher.taskView.getTaskbar().getChildAt(0).getTag() instanceof AppItemInfo);
    }
}
