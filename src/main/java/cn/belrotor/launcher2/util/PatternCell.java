/*
 * Provides the nine grid positions as fixed objects built once when the class loads; of(row,
 * column) is the only way to get one.
 */
package cn.belrotor.launcher2.util;

/**
 * One dot of the 3x3 pattern grid. Instances are shared, so cells compare by identity.
 */
public class PatternCell {
    private static final PatternCell[][] cells = new PatternCell[3][3];

    static {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new PatternCell(row, column);
            }
        }
    }

    private final int row;
    private final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static PatternCell of(int row, int column) {
        // Any value outside 0 to 2 throws IllegalArgumentException, which is also how
        // PatternSerializer.deserialize fails on bad characters.
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            throw new IllegalArgumentException("row and column must be in range 0-2");
        }
        return cells[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
