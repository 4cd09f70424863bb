/*
 * Checks DesktopLayout's cell arithmetic on a 4x4 grid of plain views measured to 400x400 px. The
 * first test maps touch points to cell indexes under two screen levels, setting LauncherUtils'
 * icon width and DeviceMetrics' static table and level directly. The second fills all 16 cells and
 * follows how insertion, removal and moving shift items between cells.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.belrotor.launcher2.util.LauncherUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellLayoutTest {

    // a 4x4 screen of 400x400 px: columns and rows of 100 px, icons 80 px wide
    private DesktopLayout screen(View[] items) {
        // Static counts, set before the layout is built; they outlive the test.
        Launcher.cellCountX = 4;
        Launcher.cellCountY = 4;
        DesktopLayout layout = new DesktopLayout(RuntimeEnvironment.getApplication(), new IconMetrics());
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(RuntimeEnvironment.getApplication());
            // An index of -1 appends each view after the previous one.
            layout.addItemView(items[i], -1, false);
        }
        // Measuring and laying out at exactly 400x400 px gives the cells their sizes before any
        // point is mapped.
        int spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        layout.measure(spec, spec);
        layout.layout(0, 0, 400, 400);
        return layout;
    }

    @Test
    public void screenLevelFourMapsPointsThroughTheColumnGapTable() throws Exception {
        DesktopLayout layout = screen(new View[10]);
        // The static field is private, so it is set by reflection.
        Field iconWidth = LauncherUtils.class.getDeclaredField("iconWidth");
        iconWidth.setAccessible(true);
        iconWidth.setInt(null, 80);
        DeviceMetrics.levelValues = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 60, 20, 20};

        DeviceMetrics.screenLevel = 1;
        // At level 1, x 115 falls in column 1 (100 to 200 px) and y 150 in row 1, so the index is
        // 1 * 4 + 1 = 5.
        assertEquals(5, layout.pointToCellIndex(115, 150));

        DeviceMetrics.screenLevel = 4;
        // column 1 starts only 60 px after column 0's icon, so x 115 still lies in column 0
        assertEquals(4, layout.pointToCellIndex(115, 150));
        // A point above and left of the grid clamps to cell 0.
        assertEquals(0, layout.pointToCellIndex(-30, -30));
        // x 395 is in column 3 and y 150 in row 1: 1 * 4 + 3 = 7.
        assertEquals(7, layout.pointToCellIndex(395, 150));
        // past the last item: the append slot
        assertEquals(10, layout.pointToCellIndex(395, 350));
    }

    @Test
    public void insertIntoAFullScreenPushesTheLastItemOutUntilACellFrees() {
        View[] items = new View[16];
        DesktopLayout layout = screen(items);
        View added = new View(RuntimeEnvironment.getApplication());

        // Inserting at 0 moves items[i] to cell i + 1; items[15] has no cell left, so it is hidden
        // while the count stays at 16.
        layout.addItemView(added, 0, false);
        assertSame(added, layout.getChildAtCell(0));
        assertSame(items[14], layout.getChildAtCell(15));
        assertEquals(16, layout.getItemCount());
        assertEquals(View.GONE, items[15].getVisibility());

        // items[3] sat in cell 4; removing it shifts items[4] from cell 5 into 4 and frees cell 15
        // for items[15], which is shown again.
        layout.removeItemView(items[3]);
        assertSame(items[4], layout.getChildAtCell(4));
        assertSame(items[15], layout.getChildAtCell(15));
        assertEquals(View.VISIBLE, items[15].getVisibility());

        // Before the move, cells 0 to 2 hold added, items[0] and items[1]; moving cell 0 to 2
        // shifts the two back, so items[1] lands in cell 1 and added in cell 2.
        layout.moveItem(0, 2);
        assertSame(items[1], layout.getChildAtCell(1));
        assertSame(added, layout.getChildAtCell(2));
    }
}
