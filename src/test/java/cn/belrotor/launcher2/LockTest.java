/*
 * Robolectric tests that drive the lock flows through their real activities. Each step starts an
 * activity for result; next builds that activity from the recorded intent, the test acts on it,
 * and answer hands its result back to the starter, innermost screen first. Patterns are drawn as
 * synthetic touches on the pad's 3 x 3 grid, and passwords are typed into EditTexts or the keypad
 * view. The main looper is idled by fixed amounts so that posted work and countdowns run. Lock
 * state is reached through the static Launcher.lockController and Launcher.appLock and through
 * preferences, which tests set directly when that step is not under test.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternCell;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock as a user meets it: a pattern or password set in the settings lock, apps locked in the
 * app lock's picker or from their menu, and the garden of hidden apps behind its guard. Cells of
 * a pattern are numbered row * 3 + column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockTest {
    /**
     * Both arrays have four cells, so WRONG fails by content rather than by being too short:
     * PATTERN runs top-left, top-middle, centre, bottom-middle, while WRONG runs down the left
     * column and then to bottom-middle.
     */
    static final int[] PATTERN = { 0, 1, 4, 7 };
    static final int[] WRONG = { 0, 3, 6, 7 };

    // the app lock keeps its keys on the SD card, which this device has
    @Before
    public void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void idle(int ms) {
        // idleFor advances the paused main looper's clock by ms and runs everything due by then,
        // so delayed messages and lockout countdowns fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the cells on the pad with the finger. */
    static void draw(View pad, int... cells) {
        // Sends cells.length + 1 events: DOWN on the first cell, MOVE on each later cell, and a
        // final UP at the last cell again. For {0, 1, 4, 7} that is DOWN 0, MOVE 1, 4, 7, UP 7.
        // Math.min keeps the extra step in bounds, and cells must not be empty.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            // Each touch lands in the centre of its cell, at column c % 3 and row c / 3 plus half
            // a cell, scaled to a third of the pad. Cell 4 on a 300 x 300 pad is (150, 150), so
            // the pad must already have a size.
            MotionEvent ev = MotionEvent.obtain(now, now, action, pad.getWidth() * (c % 3 + 0.5f) / 3,
                    pad.getHeight() * (c / 3 + 0.5f) / 3, 0);
            pad.dispatchTouchEvent(ev);
            // obtain takes the event from a pool, so it is recycled once it has been dispatched.
            ev.recycle();
        }
        // A short idle lets whatever the pad posts after the UP run before the caller asserts.
        idle(10);
    }

    /**
     * Converts the row * 3 + column numbering into PatternCell objects in draw order; 7 becomes
     * row 2, column 1.
     */
    static List cells(int... cells) {
        List result = new ArrayList();
        for (int c : cells) {
            result.add(PatternCell.of(c / 3, c % 3));
        }
        return result;
    }

    /** The activity that from started for requestCode, created from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        // The shadow hands out starts-for-result oldest first and removes each one it returns, so
        // calls must follow the order in which the code started its activities.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // setup runs the activity through create, start and resume and makes it visible, so fields
        // such as patternView exist before the caller draws on them.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the result of the finished activity back to the one that started it. */
    static void answer(Activity to, Activity finished) {
        // The activity must have called finish. Its result code and data then reach the starter's
        // onActivityResult, and the finished activity's own intent identifies which request is
        // being answered.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(10);
    }

    static void click(SettingsLockActivity settings, String key) {
        Preference row = settings.findPreference(key);
        // Calls the row's click listener directly instead of tapping the list, so it works only
        // for rows that have a listener set.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
    }

    static void type(Activity set, String password, String again) {
        ((EditText) set.findViewById(R.id.password)).setText(password);
        ((EditText) set.findViewById(R.id.password_confirm)).setText(again);
        // Both fields are filled before OK so the activity can compare them; the tests show that
        // short or unequal entries leave it open.
        set.findViewById(R.id.ok).performClick();
    }

    static void enter(View pad, String password) {
        ((IPhoneLockPasswordView) pad).setText(password);
        ((IPhoneLockPasswordView) pad).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(200);
    }

    static String started(Activity from) {
        // Consumes the next plain start, so each call checks one start only.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The launcher's menu, then its garden button. */
    static void openGarden(Launcher launcher) {
        launcher.showLauncherMenu();
        // Clicks a view found by a fixed id in the dialog the menu opened, then idles so the
        // result can show.
        IosLikeDialogBuilder.getCurrentDialog().findViewById(4099).performClick();
        idle(100);
    }

    /** The tool item's settings, their app lock row, and the picker it opens. */
    static ActivityController<ApplicationSelector> openPicker(Launcher launcher) {
        cn.belrotor.launcher2.Settings settings = PreferenceSettingsTest.open(launcher);
        PreferenceSettingsTest.tap(settings, "applock_chooser");
        // When a lock is set, the row first starts verification with request code 4; this helper
        // can only pass it by drawing PATTERN.
        if (Launcher.lockController.isLockSet()) {
            VerifyLockPatternActivity verify = next(settings, VerifyLockPatternActivity.class, 4);
            draw(verify.patternView, PATTERN);
            answer(settings, verify);
        }
        // After verification is answered, the settings screen has started the picker, and the
        // picker is built from that intent. The controller is returned so the test can pause it
        // later.
        return Robolectric.buildActivity(ApplicationSelector.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    @Test
    public void aPatternThenAPasswordSetThroughTheToolItemLockTheAppsPickedUntilEnteredRight() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        ActivityController<ApplicationSelector> picker = openPicker(launcher);
        ApplicationSelector selector = picker.get();
        AppLockToggle toggle = (AppLockToggle) selector.findViewById(R.id.applock_toggle);
        // With no lock set, the toggle does not switch on; it starts the settings lock screen
        // instead, with request code 81.
        toggle.performClick();
        assertFalse(toggle.isLockEnabled());
        SettingsLockActivity settings = next(selector, SettingsLockActivity.class, 81);
        click(settings, "setlock_pattern");
        SetLockPatternActivity set = next(settings, SetLockPatternActivity.class, 81);
        // Three cells are too few, and the chooser moves to ChoiceTooShort.
        draw(set.lockPattern, 0, 1, 2);
        assertEquals(UiStage.ChoiceTooShort, set.uiStage);
        // The pattern is drawn and confirmed with the right footer button, then drawn and
        // confirmed again, once to choose it and once to repeat it.
        draw(set.lockPattern, PATTERN);
        set.findViewById(R.id.footerRightButton).performClick();
        draw(set.lockPattern, PATTERN);
        set.findViewById(R.id.footerRightButton).performClick();
        // Results go back innermost first, from the chooser to the settings lock and then to the
        // picker; the toast names pattern mode, and only then is the toggle on.
        answer(settings, set);
        assertEquals(launcher.getString(R.string.lockmode_pattern), ShadowToast.getTextOfLatestToast());
        answer(selector, settings);
        assertTrue(toggle.isLockEnabled());

        idle(10);
        // Only the rows the ListView has as children are walked, and each name is read through its
        // AppRowHolder tag; clicking Mail and Music picks them for locking.
        ListView list = (ListView) selector.appList;
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((AppRowHolder) list.getChildAt(i).getTag()).name.getText().toString();
            if (name.equals("Mail") || name.equals("Music")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The picker is paused before the icons are tapped, and the locks checked below depend on
        // its picks having taken effect by then.
        picker.pause();

        // a new user tries a wrong pattern first
        View mail = DragTest.icon(launcher.workspace.getScreenAt(0), "Mail");
        mail.performClick();
        VerifyLockPatternActivity verify = next(launcher, VerifyLockPatternActivity.class, 4);
        // A wrong pattern keeps the verify screen open with the wrong-pattern header, and Mail has
        // not started: the next plain start is still the verify screen itself.
        draw(verify.patternView, WRONG);
        assertFalse(verify.isFinishing());
        assertEquals(launcher.getString(R.string.lockpattern_need_to_unlock_wrong), verify.headerText.getText().toString());
        assertEquals(VerifyLockPatternActivity.class.getName(), started(launcher));
        draw(verify.patternView, PATTERN);
        answer(launcher, verify);
        // Only after the right pattern has been answered does the launcher start Mail's component.
        assertEquals("com.example.mail.Main", started(launcher));

        // the picker again, behind the pattern; switched off and on, it makes the lock a password
        // once the pattern is drawn
        selector = openPicker(launcher).get();
        toggle = (AppLockToggle) selector.findViewById(R.id.applock_toggle);
        // Two clicks turn the lock off and back on; turning it on again leads once more to the
        // settings lock screen.
        toggle.performClick();
        toggle.performClick();
        settings = next(selector, SettingsLockActivity.class, 81);
        click(settings, "setlock_password");
        // Switching to a password first requires the current pattern, under request code 80,
        // before the password chooser opens.
        verify = next(settings, VerifyLockPatternActivity.class, 80);
        draw(verify.patternView, PATTERN);
        answer(settings, verify);
        SetLockPasswordActivity password = next(settings, SetLockPasswordActivity.class, 81);
        type(password, "1234", "1234");
        answer(settings, password);
        answer(selector, settings);
        assertTrue(toggle.isLockEnabled());

        DragTest.icon(launcher.workspace.getScreenAt(0), "Music").performClick();
        // Once a password lock is set, the launcher asks in ApplockVerifyBox instead of the
        // pattern screen.
        ApplockVerifyBox box = next(launcher, ApplockVerifyBox.class, 4);
        box.passwordInput.setText("1234");
        box.findViewById(R.id.ok).performClick();
        answer(launcher, box);
        assertEquals("com.example.music.Main", started(launcher));
    }

    @Test
    public void aPasswordIsConfirmedBeforeTheLockChangesAndOpensAnAppLockedFromItsMenu() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        SettingsLockActivity settings = Robolectric.buildActivity(SettingsLockActivity.class).setup().get();
        click(settings, "setlock_password");
        SetLockPasswordActivity set = next(settings, SetLockPasswordActivity.class, 81);
        // Two digits are rejected with a toast, unequal entries keep the screen open, and only a
        // matching 1234 lets it finish.
        type(set, "12", "12");
        assertEquals(launcher.getString(R.string.lockpassword_too_short), ShadowToast.getTextOfLatestToast());
        type(set, "1234", "4321");
        assertFalse(set.isFinishing());
        type(set, "1234", "1234");
        answer(settings, set);
        assertEquals(launcher.getString(R.string.lockmode_password), ShadowToast.getTextOfLatestToast());

        // the lock changes only after its password, entered on the iPhone-like pad
        settings = Robolectric.buildActivity(SettingsLockActivity.class).setup().get();
        click(settings, "setlock_pattern");
        // Leaving a password lock asks for the password first on the keypad screen: 0000 gives a
        // toast and keeps the screen, and 1234 passes.
        VerifyIPhoneLockPasswordActivity confirm = next(settings, VerifyIPhoneLockPasswordActivity.class, 80);
        enter(confirm.lockPasswordView, "0000");
        assertFalse(confirm.isFinishing());
        assertEquals(launcher.getString(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        enter(confirm.lockPasswordView, "1234");
        answer(settings, confirm);
        // The pattern chooser's start is only checked, never completed, so the lock stays the
        // password for the app lock that follows.
        next(settings, SetLockPatternActivity.class, 81);

        // an app locked from its icon menu asks in the app lock's box
        View mail = DragTest.icon(launcher.workspace.getScreenAt(0), "Mail");
        // Mail is locked from its icon menu, and home is pressed before its icon is tapped.
        IconMenuTest.choose(launcher, mail, "App lock");
        launcher.onHomeClick();
        mail.performClick();
        ApplockVerifyBox box = next(launcher, ApplockVerifyBox.class, 4);
        box.passwordInput.setText("9999");
        box.findViewById(R.id.ok).performClick();
        assertFalse(box.isFinishing());
        box.passwordInput.setText("1234");
        box.findViewById(R.id.ok).performClick();
        answer(launcher, box);
        assertEquals("com.example.mail.Main", started(launcher));
    }

    @Test
    public void fiveWrongPatternsLockThePadsUntilTheSystemsLockoutDeadline() throws Exception {
        Launcher launcher = LauncherStart.start();
        // The pattern and the preference are set directly, and a lockout deadline 30 s after the
        // current elapsed time is written into the secure settings.
        Launcher.appLock.getLockUtils().savePattern(cells(PATTERN));
        SettingsHelper.getInstance(launcher).getPreferences().edit().putBoolean("hide_password_switch", false).commit();
        Settings.Secure.putLong(launcher.getContentResolver(), "lockscreen.lockoutattemptdeadline", SystemClock.elapsedRealtime() + 30000);
        // startVerification returns true once it has started the verify screen with request code
        // 4.
        assertTrue(Launcher.appLock.startVerification(launcher, 4, null, null, null));
        VerifyLockPatternActivity verify = next(launcher, VerifyLockPatternActivity.class, 4);
        openGarden(launcher);
        View guardPad = launcher.findViewById(R.id.garden_guard).findViewById(R.id.lockPattern);
        // Five wrong drawings on each pad, taken in turn, must disable both pads at once.
        for (int i = 0; i < 5; i++) {
            draw(verify.patternView, WRONG);
            draw(guardPad, WRONG);
        }
        assertFalse(verify.patternView.isEnabled());
        assertFalse(guardPad.isEnabled());
        idle(2000);
        // 2 s into the 30 s lockout about 28 s are left, so the footer starts with "Try again in
        // 2", and the right pattern drawn meanwhile does not finish the screen.
        assertTrue(verify.footerText.getText().toString().startsWith("Try again in 2"));
        draw(verify.patternView, PATTERN);
        assertFalse(verify.isFinishing());

        // Idling past the deadline enables the pads again, and the same pattern now finishes
        // verification.
        idle(30000);
        assertTrue(guardPad.isEnabled());
        draw(verify.patternView, PATTERN);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aHiddenAppShowsInTheGardenOnlyAfterTheGuardAndLeavesItLiftedOut() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        // A pattern is saved and the preference cleared, then Mail is hidden through its icon menu
        // and confirmed in the dialog by a fixed id.
        Launcher.appLock.getLockUtils().savePattern(cells(PATTERN));
        SettingsHelper.getInstance(launcher).getPreferences().edit().putBoolean("hide_password_switch", false).commit();
        CellLayout page = launcher.workspace.getScreenAt(0);
        IconMenuTest.choose(launcher, DragTest.icon(page, "Mail"), "Hide");
        IosLikeDialogBuilder.getCurrentDialog().findViewById(4097).performClick();
        launcher.onHomeClick();

        openGarden(launcher);
        View guard = launcher.findViewById(R.id.garden_guard);
        // At first the garden shows only its guard, and the hidden apps view stays gone until the
        // pattern is right.
        assertEquals(View.VISIBLE, guard.getVisibility());
        assertEquals(View.GONE, launcher.hiddenAppsView.getVisibility());
        draw(guard.findViewById(R.id.lockPattern), WRONG);
        assertEquals(View.VISIBLE, guard.getVisibility());
        // A wrong pattern keeps the guard up and shows the wrong-pattern footer text as a toast.
        assertEquals(launcher.getString(R.string.lockpattern_need_to_unlock_wrong_footer), ShadowToast.getTextOfLatestToast());
        draw(guard.findViewById(R.id.lockPattern), PATTERN);
        idle(100);
        assertEquals(View.GONE, guard.getVisibility());
        CellLayout garden = (CellLayout) launcher.hiddenAppsView.getScreenView(0);
        assertEquals(Arrays.asList("Mail"), LauncherStart.labels(garden));

        // lifted above its page, Mail goes back to the home screen
        DragTest.longPress(launcher, garden.getChildAt(0));
        // The drop point is half the width across and 2% of the height down, near the top edge of
        // the garden view and above its page.
        DragTest.dropAt(launcher, DragTest.at(launcher.hiddenAppsView, 0.5f, 0.02f));
        assertEquals(0, launcher.model.getHiddenCount());
        assertEquals(Arrays.asList(), LauncherStart.labels((ViewGroup) launcher.hiddenAppsView.getScreenView(0)));
        // Mail comes back at the end of page 0, after the items that were already there.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Mail"), LauncherStart.labels(page));
        launcher.onHomeClick();
        launcher.onHomeClick();
        idle(100);
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());

        // Once the worker has finished and edit mode is off, a fresh start must load Mail in the
        // same place, which shows the move was saved as well as displayed.
        LauncherDbHelperTest.waitForWorker();
        Launcher.setEditMode(false);
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools", "Mail"),
                LauncherStart.labels(LauncherStart.start().workspace.getScreenAt(0)));
    }

    @Test
    public void twoHiddenAppsAreLockedFromTheToolItemsHiddenAppsRowAndOpenWhenTheLockIsCleared() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        for (String app : new String[] { "Mail", "Music" }) {
            IconMenuTest.choose(launcher, DragTest.icon(launcher.workspace.getScreenAt(0), app), "Hide");
            IosLikeDialogBuilder.getCurrentDialog().findViewById(4097).performClick();
        }
        launcher.onHomeClick();
        cn.belrotor.launcher2.Settings tool = PreferenceSettingsTest.open(launcher);
        PreferenceSettingsTest.tap(tool, "garden_chooser");
        HiddenAppSetting gardenSettings = Robolectric.buildActivity(HiddenAppSetting.class,
                shadowOf(tool).getNextStartedActivity()).setup().get();
        idle(10);
        // Item 1 of the garden settings list starts the settings lock screen with request code 81,
        // because no lock is set yet.
        shadowOf(gardenSettings.getListView()).performItemClick(1);
        SettingsLockActivity settings = next(gardenSettings, SettingsLockActivity.class, 81);
        click(settings, "setlock_password");
        SetLockPasswordActivity set = next(settings, SetLockPasswordActivity.class, 81);
        type(set, "2468", "2468");
        answer(settings, set);
        answer(gardenSettings, settings);

        openGarden(launcher);
        assertEquals(View.GONE, launcher.hiddenAppsView.getVisibility());
        View pad = launcher.findViewById(R.id.garden_guard).findViewById(R.id.lockPassword);
        // A wrong password keeps the garden closed; the right one shows Mail and Music on its
        // first page.
        enter(pad, "1357");
        assertEquals(View.GONE, launcher.hiddenAppsView.getVisibility());
        enter(pad, "2468");
        assertEquals(View.VISIBLE, launcher.hiddenAppsView.getVisibility());
        assertEquals(Arrays.asList("Mail", "Music"), LauncherStart.labels((ViewGroup) launcher.hiddenAppsView.getScreenView(0)));
        launcher.onHomeClick();

        // "clear" takes the lock away: the garden opens at once, as after the settings lock's "none"
        shadowOf(gardenSettings.getListView()).performItemClick(0);
        assertTrue(gardenSettings.isFinishing());
        assertFalse(Launcher.appLock.isLockSet());
        openGarden(launcher);
        assertEquals(View.VISIBLE, launcher.hiddenAppsView.getVisibility());
        // A pattern is saved again to check that the settings lock's setlock_null row clears the
        // lock as well.
        Launcher.appLock.getLockUtils().savePattern(cells(PATTERN));
        settings = Robolectric.buildActivity(SettingsLockActivity.class).setup().get();
        click(settings, "setlock_null");
        assertFalse(Launcher.appLock.isLockSet());
    }
}
