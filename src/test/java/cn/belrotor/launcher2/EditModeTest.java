/*
 * Drives edit mode on a started Launcher: a long press starts the shaking, the delete emblem
 * removes a shortcut or asks to uninstall an app, and a tap on the drag layer ends it. Taps reuse
 * DragTest's touch helpers, and the emblem is hit at 10% of an icon's width and height. Edit mode
 * is a static Launcher flag, so a test that turns it on turns it off again. The last two tests
 * cover the menu key's wallpaper entry and the wallpaper preview's drawing of the page and the
 * dock.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

/** Edit mode, the delete emblem, the home click and the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditModeTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressShakesTheIconsTapsLaunchNothingAndHomeEndsIt() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        View mail = DragTest.icon(page, "Mail");
        DragTest.longPress(launcher, mail);
        // Lifting at the same spot ends the press without a drag; the menu dialog it leaves open
        // is cancelled so it does not cover the page.
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(mail, 0.5f, 0.5f));
        launcher.itemMenuDialog.cancel();
        View maps = DragTest.icon(page, "Maps");
        // Edit mode applies to the whole launcher, so dock icons shake too.
        assertTrue(Launcher.isEditMode());
        assertTrue(maps.getAnimation() instanceof RandomRotateAnimation);
        assertTrue(DragTest.icon(launcher.toolbar, "Phone").getAnimation() instanceof RandomRotateAnimation);
        // the delete emblem, a red disc at the icon's top left
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // One eighth of Maps' width across and 8 px below its top lies inside the emblem.
        assertEquals(Color.RED, shot.getPixel(maps.getLeft() + maps.getWidth() / 8, maps.getTop() + 8));

        maps.performClick();
        // null means the tap launched no activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // A tap on the drag layer, not on an icon, ends edit mode and stops the animations.
        launcher.dragLayer.performClick();
        assertFalse(Launcher.isEditMode());
        assertNull(maps.getAnimation());
    }

    @Test
    public void theEmblemRemovesAShortcutAndAsksToUninstallAnApp() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW));
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Link");
        launcher.installShortcut(data, null, false, false);
        Launcher.setEditMode(true);
        // Idling lets the views react to the mode change before they are touched.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        View link = DragTest.icon(page, "Link");
        // 10% of the icon's width and height hits the emblem, not the icon's middle.
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, DragTest.at(link, 0.1f, 0.1f));
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(link, 0.1f, 0.1f));
        // The shortcut "Link" is removed from the page at once.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));

        View maps = DragTest.icon(page, "Maps");
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, DragTest.at(maps, 0.1f, 0.1f));
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(maps, 0.1f, 0.1f));
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // For an app the emblem only asks to uninstall by package URI, so Maps stays on the page.
        assertEquals("package:com.example.maps", uninstall.getDataString());

        LauncherDbHelperTest.waitForWorker();
        // Edit mode is static, so it is turned off before the next Launcher starts.
        Launcher.setEditMode(false);
        assertEquals(Arrays.asList("App Hub", "Calendar", "Mail", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"),
                LauncherStart.labels(LauncherStart.start().workspace.getScreenAt(0)));
    }

    @Test
    public void theMenuKeyOffersTheWallpaperPickerUnlessItIsLocked() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Dialog menu = IosLikeDialogBuilder.getCurrentDialog();
        assertTrue(launcher.dialogShowing);
        // Taps the dialog's item with the view id 4097, which opens a chooser.
        menu.findViewById(4097).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        // The chooser carries the wallpaper intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // with the wallpaper password switch off and no lock set, nothing opens
        cn.belrotor.launcher2.ui.ios.cb.SettingsHelper.getInstance(launcher).getPreferences().edit()
                .putBoolean("wallpaper_password_switch", false).commit();
        // The listener is called with a null view.
        new WallpaperPasswordClickListener(launcher).onClick(null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWallpaperPreviewDrawsThePageAndTheDock() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        Bitmap preview = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        View view = new View(launcher);
        view.layout(0, 0, 360, 640);
        new WallpaperDrawListener(launcher).drawOverlay(new Canvas(preview), view);
        // Calendar's icon in the page's first cell, Phone's in the dock
        View calendar = DragTest.icon(launcher.workspace.getScreenAt(0), "Calendar");
        // Samples x at half of Calendar's centre and y at a quarter of its height; 0 is a fully
        // transparent pixel, so any other value means something was drawn there.
        assertNotEquals(0, preview.getPixel((calendar.getLeft() + calendar.getWidth() / 2) / 2, calendar.getHeight() / 4));
        // 640 - 96 + 20 = 564, 45 px from the left, within the preview's bottom 96 px, where
        // Phone's icon in the dock is drawn.
        assertNotEquals(0, preview.getPixel(45, 640 - 96 + 20));
    }
}
