/*
 * Checks OccupancyGrid on a 4x4 grid. A 2x1 block at (1,1) makes the overlapping cell (2,1) fail.
 * A span of 2 starting at column 3 runs past the edge and counts as blocked. The nearest free 1x1
 * spot to (1,1) is (0,1) until release frees it again.
 */
package cn.belrotor.launcher2.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OccupancyGridTest {

    @Test
    public void occupiedCellsBlockAndTheNearestFreeSpotIsFound() {
        OccupancyGrid grid = new OccupancyGrid(4, 4);
        assertTrue(grid.tryOccupy(1, 1, 2, 1));
        assertFalse(grid.tryOccupy(2, 1, 1, 1));
        assertTrue(grid.isBlocked(3, 3, 2, 1));
        assertArrayEquals(new int[] {0, 1}, grid.findFreeSpot(1, 1, 1, 1));
        grid.release(1, 1, 2, 1);
        assertArrayEquals(new int[] {1, 1}, grid.findFreeSpot(1, 1, 1, 1));
    }
}
