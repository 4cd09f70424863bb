/*
 * Exercises the menu that a long press lifted where it began opens on a home screen icon. choose
 * presses, lifts at the icon's centre, clicks the row whose item equals the given text, and idles
 * so the dialog can close. rename and the tests build on it. Each test checks the page's labels or
 * the intent started, and where the change must persist it waits for the model's worker and starts
 * a fresh launcher that reloads from the database.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;

/** A long press lifted where it began opens the icon's menu; each row does its job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconMenuTest {

    static void choose(Launcher launcher, View icon, String row) {
        DragTest.longPress(launcher, icon);
        // Lifting at the icon's centre, without a move in between, opens the menu rather than
        // starting a drag.
        DragTest.touch(launcher, MotionEvent.ACTION_UP, DragTest.at(icon, 0.5f, 0.5f));
        // The menu's list is taken to be the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) launcher.itemMenuDialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by equals against the text, so list items are expected to be
            // Strings; with no match the dialog stays up and the assertion below fails.
            if (row.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launcher.itemMenuDialog.isShowing());
    }

    static void rename(Launcher launcher, View icon, String title) {
        choose(launcher, icon, "Rename");
        Dialog dialog = IosLikeDialogBuilder.getCurrentDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(title);
        dialog.findViewById(4097).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameTakesANewTitleButNotAnEmptyOne() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        // An empty title is refused, so after "" and then "Post" only the second rename shows, in
        // Mail's place with the order unchanged.
        rename(launcher, DragTest.icon(page, "Mail"), "");
        rename(launcher, DragTest.icon(page, "Mail"), "Post");
        assertEquals(Arrays.asList("App Hub", "Calendar", "Post", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));

        // Restarting after the worker has drained proves the rename was saved, not just drawn.
        LauncherDbHelperTest.waitForWorker();
        assertEquals(Arrays.asList("App Hub", "Calendar", "Post", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"),
                LauncherStart.labels(LauncherStart.start().workspace.getScreenAt(0)));
    }

    @Test
    public void hideTakesTheIconOffTheHomeScreenAndPromptsUntilTold() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        choose(launcher, DragTest.icon(page, "Mail"), "Hide");
        Dialog prompt = IosLikeDialogBuilder.getCurrentDialog();
        assertTrue(prompt.isShowing());
        // Hide removes Mail from the page at once, while its prompt is still showing.
        assertEquals(Arrays.asList("App Hub", "Calendar", "Maps", "Music", "Notes", "APK Installer", "Browser", "Tools"), LauncherStart.labels(page));
        ((CheckBox) prompt.findViewById(android.R.id.checkbox)).setChecked(true);
        // With the box checked before pressing the button, the next Hide shows no prompt.
        prompt.findViewById(4097).performClick();

        choose(launcher, DragTest.icon(page, "Maps"), "Hide");
        Dialog next = IosLikeDialogBuilder.getCurrentDialog();
        // The dialog may be null or a closed earlier one; either way it must not be showing.
        assertFalse(next != null && next.isShowing());
        LauncherDbHelperTest.waitForWorker();
        assertEquals(Arrays.asList("App Hub", "Calendar", "Music", "Notes", "APK Installer", "Browser", "Tools"),
                LauncherStart.labels(LauncherStart.start().workspace.getScreenAt(0)));
    }

    @Test
    public void designReviewAndCopyStartTheirWork() throws Exception {
        Launcher launcher = DragTest.startWithApps();
        CellLayout page = launcher.workspace.getScreenAt(0);
        choose(launcher, DragTest.icon(page, "Mail"), "Design icon");
        ShadowActivity.IntentForResult design = shadowOf(launcher).getNextStartedActivityForResult();
        // Design icon starts the designer for a result with request code 14 and the item under
        // "icon_shortcut_info".
        assertEquals(IosLikeIconDesignerActivity.class.getName(), design.intent.getComponent().getClassName());
        assertEquals(14, design.requestCode);
        assertEquals("Mail", ((AtomItemInfo) design.intent.getParcelableExtra("icon_shortcut_info")).getTitle());

        choose(launcher, DragTest.icon(page, "Mail"), "Review the app");
        // Review starts a plain activity whose data names Mail's package.
        Intent review = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.example.mail", review.getDataString());

        // a shortcut the launcher adds at the first blank goes on the widget page
        choose(launcher, DragTest.icon(page, "Mail"), "Copy as shortcut");
        assertEquals(Arrays.asList("Mail"), LauncherStart.labels(launcher.workspace.widgetPage.getPage(0)));
    }
}
