package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuProbeTest {
    @Test
    public void menu() throws Exception {
        for (int i = 0; i < LauncherStart.APPS.length; i += 2) {
            LauncherStart.installApp(LauncherStart.APPS[i], LauncherStart.APPS[i + 1]);
        }
        Launcher launcher = LauncherStart.start();
        CellLayout page = launcher.workspace.getScreenAt(0);
        View mail = DragTest.icon(page, "Mail");
        for (int i = 0; i < page.getChildCount(); i++) { View c = page.getChildAt(i); System.out.println("iconW " + cn.belrotor.launcher2.util.LauncherUtils.getIconWidth() + " levels " + java.util.Arrays.toString(DeviceMetrics.levelValues) + " cellW " + page.cellWidth + " iconSize " + DeviceMetrics.iconSize + " width " + page.getWidth() + " cfg " + LauncherConfig.getInstance(launcher).iconWidth); System.out.println("child " + i + " at " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight() + " -> " + page.pointToCellIndex(c.getLeft() + 2, c.getTop() + c.getHeight() / 2) + page.pointToCellIndex(c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2) + page.pointToCellIndex(c.getLeft() + c.getWidth() - 2, c.getTop() + c.getHeight() / 2) + " level " + DeviceMetrics.getScreenLevel() + " colW " + page.columnWidth + " left " + page.leftOffset); }
        int[] loc = new int[2];
        mail.getLocationInWindow(loc);
        DragTest.touch(launcher, MotionEvent.ACTION_DOWN, loc[0] + mail.getWidth() / 2, loc[1] + mail.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        DragTest.touch(launcher, MotionEvent.ACTION_UP, loc[0] + mail.getWidth() / 2, loc[1] + mail.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog menu = ShadowDialog.getLatestDialog();
        System.out.println("menu " + menu + " showing " + menu.isShowing());
        ListView list = (ListView) menu.findViewById(android.R.id.content).getRootView().findViewWithTag(null);
        list = launcher.itemMenuDialog.getWindow().getDecorView().findViewById(android.R.id.content) instanceof android.view.ViewGroup ? (ListView) ((android.view.ViewGroup) launcher.itemMenuDialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0) : null;
        System.out.println("rows " + list.getCount() + " " + list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = IosLikeDialogBuilder.getCurrentDialog();
        System.out.println("rename " + rename + " showing " + rename.isShowing() + " menu " + menu.isShowing());
        EditText text = findEdit(rename.getWindow().getDecorView());
        text.setText("Post");
        rename.findViewById(4097).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("labels " + LauncherStart.labels(page));
    }

    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i)); if (e != null) return e; }
        return null;
    }
}
