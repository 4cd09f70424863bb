/*
 * Tracks which cells of a fixed width-by-height grid are taken and finds a free block for an item
 * of a given size. occupy, release and tryOccupy mark and clear blocks through one clipped fill,
 * and isBlocked is the one test the search uses. findFreeSpot checks the start cell and then
 * square rings at growing distance around it, returning the first top-left corner where the whole
 * block fits.
 */
package cn.belrotor.launcher2.grid;

/**
 * 记录网格中每个cell的占用情况，可以调用{@link #findFreeSpot(int, int, int, int)}
 * 的方法从指定位置向外找到最近的空余位置。
 *
 */
public class OccupancyGrid {
    private int width = 0;
    private int height = 0;

    /**
     * Indexed as cells[x][y], column first; true means taken.
     */
    private boolean[][] cells = null;

    public OccupancyGrid(int width, int height) {
        this.width = width;
        this.height = height;
        cells = new boolean[width][height];

        // 全部设置成false
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cells[x][y] = false;
            }
        }
    }

    /**
     * 尝试占用一块地方
     * @param x x轴位置
     * @param y y轴位置
     * @param w 宽度
     * @param h 长度
     * @return 如果占用成功，则返回true，否则返回false
     */
    public boolean tryOccupy(int x, int y, int w, int h) {
        // Checks and then marks; a zero-size request returns true without marking anything.
        if (!isBlocked(x, y, w, h)) {
            occupy(x, y, w, h);
            return true;
        }
        return false;
    }

    public void release(int x, int y, int w, int h) {
        fill(x, y, w, h, false);
    }

    /**
     * 把以x和y为定点，宽度为w,高度为h的地方都设置成被占用
     * @param x x轴位置
     * @param y y轴位置
     * @param w 宽度
     * @param h 长度
     */
    public void occupy(int x, int y, int w, int h) {
        fill(x, y, w, h, true);
    }

    /**
     * Parts of the rectangle outside the grid are clipped rather than rejected, so occupying (3,
     * 0, 2, 1) on a grid 4 cells wide marks only column 3.
     */
    private final void fill(int x, int y, int w, int h, boolean blocked) {
        int endX = x + w;
        int endY = y + h;
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        if (endX > this.width) endX = this.width;
        if (endY > this.height) endY = this.height;

        for (int x_ = x; x_ < endX; x_++) {
            for (int y_ = y; y_ < endY; y_++) {
                cells[x_][y_] = blocked;
            }
        }
    }

    /**
     * 判断以x和y为定点，宽度为w,高度为h的区间是否有cell被占用了
     * @param x x轴位置
     * @param y y轴位置
     * @param w 宽度
     * @param h 长度
     * @return 只要区间中有一个的cell被占用了，或者区间超出了网格，则认为区域被阻塞了。
     */
    public boolean isBlocked(int x, int y, int w, int h) {
        // A block of zero or negative size is never reported as blocked, even at coordinates
        // outside the grid.
        if(w <= 0 || h <= 0){
            return false;
        }

        // A block that runs past any edge counts as blocked: on a grid 4 cells wide, x = 3 with w
        // = 2 ends at 5, which is more than 4.
        if (x < 0 || y < 0 || (x + w) > this.width || (y + h) > this.height) {
            return true;
        }

        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                if(cells[x + i][y + j]){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result holds the block's top-left corner; when no spot exists, the array keeps its
     * initial {0, 0}, the same as a hit at the origin.
     */
    public int[] findFreeSpot(int startX, int startY, int cellsH, int cellsV) {
        int[] outCoords = new int[2];
        searchFreeSpot(startX, startY, cellsH, cellsV, outCoords);
        return outCoords;
    }

    private final boolean searchFreeSpot(int x, int y, int cellsH, int cellsV, int[] outCoords) {
        // A block larger than the grid in either direction fits nowhere, so the search stops
        // before scanning.
        if (cellsH > this.width || cellsV > this.height) {
            return false;
        }

        // 先检测此点是否可以用
        boolean success = recordSpotIfFree(x, y, cellsH, cellsV, outCoords);
        if (success) {
            return true;
        }

        // 取得最大偏移量，四方向的最大偏移量的max
        int max = 0;
        // max is the distance to the farthest grid edge, the last ring that can still hold cells:
        // on a 4 by 3 grid from (1, 1), south is 1, east 2, west 1 and north 1, so rings 1 and 2
        // are tried.
        int south = this.height - y - 1;
        int east = this.width - x - 1;
        int west = x;

        max = Math.max(south, east);
        max = Math.max(max, west);
        max = Math.max(max, y);

        // 从此点，向外圈搜索，从最近距离开始
        for (int d = 1; d <= max; d++) {
            if (searchRing(x, y, d, cellsH, cellsV, outCoords)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断点是否在网格范围内
     */
    final boolean isInside(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    @Override
    public String toString() {
        StringBuilder arrangement = new StringBuilder();
        // Using column as major
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are printed one y at a time, and a free cell shows as "." followed by a
                // space.
                arrangement.append(cells[x][y] ? "" : ".");
                arrangement.append(" ");
            }
            arrangement.append("\n");
        }
        return arrangement.toString();
    }

    private boolean recordSpotIfFree(int x, int y, int cellsH, int cellsV, int[] outCoord) {
        if (!isBlocked(x, y, cellsH, cellsV)) {
            outCoord[0] = x;
            outCoord[1] = y;
            return true;
        }
        return false;
    }

    /**
     * 圆圈形状向外查询空余的位置
     *
     * @param x 定点x轴
     * @param y 定点y轴
     * @param d 圆的半径
     * @param outCoord 空余位置的坐标
     * @return 找到空余位置时返回true
     */
    public boolean searchRing(int x, int y, int d, int cellsH, int cellsV, int[] outCoord) {
        // Only the center is checked for lying inside the grid; candidates that fall off the grid
        // are rejected by isBlocked through recordSpotIfFree.
        if (!isInside(x, y)) {
            return false;
        }

        // Candidate order on ring d: first the four points straight out along the axes, then the
        // other edge points in pairs moving away from the axes, and the four corners last, so
        // spots nearer an axis win ties on the same ring.
        if (recordSpotIfFree(x - d, y, cellsH, cellsV, outCoord)) return true;
        if (recordSpotIfFree(x + d, y, cellsH, cellsV, outCoord)) return true;
        if (recordSpotIfFree(x, y - d, cellsH, cellsV, outCoord)) return true;
        if (recordSpotIfFree(x, y + d, cellsH, cellsV, outCoord)) return true;

        for (int j = 1; j < d; j++) {
            if (recordSpotIfFree(x - d, y - j, cellsH, cellsV, outCoord)) return true;
            if (recordSpotIfFree(x - d, y + j, cellsH, cellsV, outCoord)) return true;

            if (recordSpotIfFree(x + d, y - j, cellsH, cellsV, outCoord)) return true;
            if (recordSpotIfFree(x + d, y + j, cellsH, cellsV, outCoord)) return true;

            if (recordSpotIfFree(x - j, y - d, cellsH, cellsV, outCoord)) return true;
            if (recordSpotIfFree(x + j, y - d, cellsH, cellsV, outCoord)) return true;

            if (recordSpotIfFree(x - j, y + d, cellsH, cellsV, outCoord)) return true;
            if (recordSpotIfFree(x + j, y + d, cellsH, cellsV, outCoord)) return true;
        }

        return recordSpotIfFree(x - d, y - d, cellsH, cellsV, outCoord)
                || recordSpotIfFree(x + d, y - d, cellsH, cellsV, outCoord)
                || recordSpotIfFree(x + d, y + d, cellsH, cellsV, outCoord)
                || recordSpotIfFree(x - d, y + d, cellsH, cellsV, outCoord);

    }
}
