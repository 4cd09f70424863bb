/*
 * Drives the icon designer end to end, starting from an icon's menu, under Robolectric with native
 * graphics so drawn icons can be read pixel by pixel. design opens the designer from an icon's
 * menu. pick runs a picker activity from the intent the designer started and hands its result
 * back. finish taps a designer button, hands the designer's result to the launcher and idles the
 * main looper. Each helper reads the next activity the shadow recorded, so they must run in that
 * order. The tests sample an icon's centre for the app icon drawn in front and a point near its
 * left edge for the background behind it.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.belrotor.launcher2.ui.ios.IosLikeIconApplicationIconActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconBackgroundActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconCurrentThemeActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;
import cn.belrotor.theme2.IconThemeManagerTest;

/** The icon menu's designer gives an icon another app's icon or a background, and takes it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconDesignerTest {
    /**
     * Colour the tests expect at the edge sample point after background cell 2 is chosen; compared
     * with exact int equality, so every channel must match.
     */
    static final int ORANGE = 0xffff9500;

    /** Opens the designer for the icon from its menu. */
    static IosLikeIconDesignerActivity design(Launcher launcher, String label) {
        // The launcher starts the designer for a result, so its shadow holds the intent; the
        // designer is built from that intent so it gets the item's extras.
        IconMenuTest.choose(launcher, DragTest.icon(launcher.workspace.getScreenAt(0), label), "Design icon");
        ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        return SettingsPagesTest.open(IosLikeIconDesignerActivity.class, opened.intent);
    }

    /** The picker that the designer's row opens; its cell at position answers the designer. */
    static void pick(Activity designer, String row, Class<? extends Activity> picker, int position) {
        SettingsPagesTest.click(SettingsPagesTest.row(designer, row));
        ShadowActivity.IntentForResult opened = shadowOf(designer).getNextStartedActivityForResult();
        // The picker is built from the exact intent the designer started, so it sees the same
        // extras the designer sent.
        Activity page = Robolectric.buildActivity(picker, opened.intent).setup().get();
        // The grid is taken to be the first child of the picker's content view; the cast fails if
        // another view sits there.
        AdapterView grid = (AdapterView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // A fresh cell view is built for the click, and the position doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(page.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are delivered to the designer by hand, keyed by the intent it started with.
        shadowOf(designer).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Taps the designer's button that reads text and hands its result to the launcher. */
    static void finish(Launcher launcher, Activity designer, String text) {
        // Clicks every button in the window whose text matches exactly; with no match the designer
        // does not finish and the assertion below fails.
        for (View v : SettingsPagesTest.views(designer.getWindow().getDecorView())) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
        assertTrue(designer.isFinishing());
        // Hands the designer's result to the launcher; idling the main looper then lets the
        // launcher apply it before the caller inspects the icon.
        shadowOf(launcher).receiveResult(designer.getIntent(), shadowOf(designer).getResultCode(),
                shadowOf(designer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AtomItemInfo item(Launcher launcher, String label) {
        // The icon view's tag is cast to AtomItemInfo, so a view tagged with another type throws
        // ClassCastException.
        return (AtomItemInfo) DragTest.icon(launcher.workspace.getScreenAt(0), label).getTag();
    }

    static Bitmap icon(Launcher launcher, String label) {
        return ThemeManagerTest.icon(DragTest.icon(launcher.workspace.getScreenAt(0), label));
    }

    static int centre(Launcher launcher, String label) {
        Bitmap icon = icon(launcher, label);
        // Samples the middle pixel; for a 96 by 96 bitmap that is (48, 48).
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /** A point left of the middle, on the background that a designed icon's own icon leaves free. */
    static int edge(Bitmap icon) {
        // Samples one sixteenth of the width in, at mid height; for a 96 by 96 bitmap that is (6,
        // 48).
        return icon.getPixel(icon.getWidth() / 16, icon.getHeight() / 2);
    }

    @Test
    public void iconTakesAnotherAppsIconThenABackgroundKeepsItAndIsRestored() throws Exception {
        // The first app in LauncherStart.APPS gets a solid red 48 by 48 icon, so picking its icon
        // turns Mail's centre red.
        ComponentName phone = ComponentName.unflattenFromString(LauncherStart.APPS[0]);
        Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIcon(phone,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), red));
        Launcher launcher = DragTest.startWithApps();
        // Mail's untouched icon, the reference for both the no-op Done and the final restore.
        Bitmap plain = icon(launcher, "Mail");

        // Done with nothing picked leaves the icon as it was
        finish(launcher, design(launcher, "Mail"), "Done");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
        // sameAs compares the bitmaps pixel by pixel, so any redraw change fails it.
        assertTrue(plain.sameAs(icon(launcher, "Mail")));

        // The app picker's cells are taken to follow this query's order, so position becomes the
        // index of the red app's package; the loop throws IndexOutOfBoundsException if the package
        // is absent.
        List<ResolveInfo> apps = launcher.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        int position = 0;
        while (!apps.get(position).activityInfo.packageName.equals(phone.getPackageName())) {
            position++;
        }
        IosLikeIconDesignerActivity designer = design(launcher, "Mail");
        pick(designer, "Icon of an app", IosLikeIconApplicationIconActivity.class, position);
        finish(launcher, designer, "Done");
        // Icons redraw asynchronously, so the test idles until the centre turns red instead of
        // asserting at once.
        ThemeManagerTest.idleUntil(() -> centre(launcher, "Mail") == Color.RED);

        // a background for the icons of this page: the dock keeps its icons
        designer = design(launcher, "Mail");
        pick(designer, "Background", IosLikeIconBackgroundActivity.class, 2);
        // Choosing this row spreads the background to every icon on the page, which is why
        // Calendar turns orange at its edge too.
        SettingsPagesTest.click(SettingsPagesTest.row(designer, "Icons of this page"));
        finish(launcher, designer, "Done");
        ThemeManagerTest.idleUntil(() -> edge(icon(launcher, "Mail")) == ORANGE && edge(icon(launcher, "Calendar")) == ORANGE);
        // The background goes behind the app icon picked earlier, so Mail's centre stays red.
        assertEquals(Color.RED, centre(launcher, "Mail"));
        View dock = launcher.toolbar.getChildAt(0);
        // The dock's first icon still shows red at the edge point, not the orange background.
        assertEquals(Color.RED, edge(ThemeManagerTest.icon(dock)));
        LauncherStart.savePicture(launcher, "target/designer.png");

        // Waits for the queued database writes, so the restarted launcher loads the saved design.
        LauncherDbHelperTest.waitForWorker();
        Launcher restarted = LauncherStart.start();
        // The design is stored as a custom icon path with this prefix and is drawn again after the
        // restart.
        assertTrue(item(restarted, "Mail").getCustomIconPath().startsWith("sg://file:"));
        ThemeManagerTest.idleUntil(() -> edge(icon(restarted, "Mail")) == ORANGE);

        // Restoring clears only Mail's custom path; Calendar keeps the page background.
        finish(restarted, design(restarted, "Mail"), "Restore the default icon");
        assertEquals(null, item(restarted, "Mail").getCustomIconPath());
        ThemeManagerTest.idleUntil(() -> plain.sameAs(icon(restarted, "Mail")));
        assertEquals(ORANGE, edge(icon(restarted, "Calendar")));
    }

    @Test
    public void withoutEffectsTheOriginalIconScreenTakesAnIconOfTheTheme() throws Exception {
        IconThemeManagerTest.installSampleTheme(RuntimeEnvironment.getApplication());
        Launcher launcher = DragTest.startWithApps();
        ((LauncherApplication) launcher.getApplication()).getIconThemeManager().applyTheme(IconThemeManagerTest.THEME, 0);
        // iconEffectEnabled is static, so it is set back in finally to keep a failure from leaking
        // into later tests in the same process.
        LauncherApplication.iconEffectEnabled = false;
        try {
            IconMenuTest.choose(launcher, DragTest.icon(launcher.workspace.getScreenAt(0), "Mail"), "Original icon");
        } finally {
            LauncherApplication.iconEffectEnabled = true;
        }
        ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        // The original-icon screen is started with its own request code, distinct from the
        // designer's 14.
        assertEquals(13, opened.requestCode);
        Activity screen = SettingsPagesTest.open(IosLikeIconOriginalIconActivity.class, opened.intent);
        // No TextView reading "Background" may appear: this screen offers no background row.
        for (View v : SettingsPagesTest.views(screen.getWindow().getDecorView())) {
            assertFalse(v instanceof TextView && "Background".equals(((TextView) v).getText().toString()));
        }
        // the theme's one icon, its yellow browser icon
        pick(screen, "Icon of the theme", IosLikeIconCurrentThemeActivity.class, 0);
        finish(launcher, screen, "Done");
        ThemeManagerTest.idleUntil(() -> centre(launcher, "Mail") == Color.YELLOW);
    }

    @Test
    public void backLeavesAtOnceWithNothingPickedAndElseAsksToSave() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        IosLikeIconDesignerActivity designer = design(launcher, "Mail");
        // With nothing picked, back finishes at once and reports RESULT_CANCELED.
        designer.onBackPressed();
        assertTrue(designer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(designer).getResultCode());

        designer = design(launcher, "Mail");
        pick(designer, "Background", IosLikeIconBackgroundActivity.class, 0);
        // After a pick, back shows a dialog instead of finishing; Cancel then drops the pick and
        // finishes cancelled.
        designer.onBackPressed();
        assertFalse(designer.isFinishing());
        SettingsPagesTest.tapDialog("Cancel");
        assertTrue(designer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(designer).getResultCode());

        designer = design(launcher, "Mail");
        pick(designer, "Background", IosLikeIconBackgroundActivity.class, 0);
        designer.onBackPressed();
        // OK returns RESULT_OK with the key of the chosen background, cell 0, under
        // "background_key".
        SettingsPagesTest.tapDialog("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(designer).getResultCode());
        assertEquals("designer_background_1", shadowOf(designer).getResultIntent().getStringExtra("background_key"));
    }
}
