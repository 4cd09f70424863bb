/*
 * Converts a pattern list to a compact string and back; for example, (0,0), (1,1), (2,2) becomes
 * "048".
 */
package cn.belrotor.launcher2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a pattern as one digit per cell (row * 3 + column) and reads it back.
 */
public class PatternSerializer {

    public static String serialize(List pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (int i = 0; i < pattern.size(); i++) {
            PatternCell cell = (PatternCell) pattern.get(i);
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static List deserialize(String string) {
        ArrayList pattern = new ArrayList();
        for (int i = 0; i < string.length(); i++) {
            // Any character outside '0' to '8' gives a row or column outside 0 to 2, so
            // PatternCell.of throws; an empty string gives an empty list.
            int index = string.charAt(i) - '0';
            pattern.add(PatternCell.of(index / 3, index % 3));
        }
        return pattern;
    }
}
