/*
 * Holds the screen size, icon size, grid shape and size class as static fields that any code can
 * read. init fills them from the display, through initForPhone or initForPad, and fitColumns can
 * later rebuild the spacing table. fitColumns divides screenWidth, so one of the init methods must
 * run before it.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once from the display (LauncherConfig calls initForPhone or initForPad).
 * The callers that read them as ScreenConfig, DisplayConfig and GridDimensions point here.
 */
public class DeviceMetrics {
    // short sides from which screen levels 1 to 4 start
    private static final int[] LEVEL_WIDTHS = {320, 480, 540, 720};

    public static int screenWidth;
    public static int screenHeight;
    public static int iconSize;
    public static int cellCountX = 4;
    public static int defaultIconRows = 4;
    public static int defaultIconColumns = 4;
    public static int maxColumns = 4;
    public static int maxRows = 4;

    /**
     * Counts how many LEVEL_WIDTHS entries the short side reaches, from 0 below 320 up to 4 from
     * 720.
     */
    static int screenLevel;
    /**
     * Spacing of the current screen level; index 12 + i holds the gap left of the icon of column
     * i (see fitColumns).
     */
    public static int[] levelValues = new int[16];

    public static void initForPhone(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the short and long sides makes the result the same in portrait and landscape.
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        // A fifth row on large, tall screens, as LauncherConfig.initPhoneLayout decides.
        int rows = (max > 900 && min > 500 && (float) max / min >= 1.7f) ? 5 : 4;
        // The icon is 89/480 of the short side in integer maths: 1080 * 89 / 480 = 200.
        init(dm, 4, rows, min * 89 / 480);
    }

    public static void initForPad(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        // Same cell as LauncherConfig.computePadCells: 0.73 of a sixth and a half of the short side.
        init(dm, 4, 5, (int) ((int) (min / 6.5f) * 0.73f));
    }

    private static void init(DisplayMetrics dm, int columns, int rows, int size) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        iconSize = size;
        // One chained assignment gives cellCountX, maxColumns and defaultIconColumns the same
        // column count.
        cellCountX = maxColumns = defaultIconColumns = columns;
        maxRows = defaultIconRows = rows;
        int min = Math.min(screenWidth, screenHeight);
        screenLevel = 0;
        // The loop stops at the first width the short side does not reach. A short side of 500
        // passes 320 and 480 but not 540, so the level is 2.
        while (screenLevel < LEVEL_WIDTHS.length && min >= LEVEL_WIDTHS[screenLevel]) {
            screenLevel++;
        }
    }

    /**
     * Fits the spacing to the desktop's columns: of equal width, each holding an icon iconWidth
     * wide in its middle. The first gap is half the slack of a column, the others a whole one.
     */
    static void fitColumns(int columns, int iconWidth) {
        // columns must be positive, or this division throws. With screenWidth 1080, 4 columns and
        // iconWidth 200, the pitch is 270.
        int pitch = screenWidth / columns;
        // A new array is made each time, so indices 0 to 11 always read 0 after this call.
        levelValues = new int[12 + columns];
        for (int i = 0; i < columns; i++) {
            // Continuing the example, the first gap is (270 - 200) / 2 = 35 and each later gap is
            // 70. This puts each icon's centre at 135, 405 and so on, in the middle of its column.
            levelValues[12 + i] = i == 0 ? (pitch - iconWidth) / 2 : pitch - iconWidth;
        }
    }

    public static int getScreenLevel() {
        return screenLevel;
    }
}
