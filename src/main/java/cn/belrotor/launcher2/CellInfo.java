/*
 * Plain data holder for a cell position, a span size and two state flags.
 */
package cn.belrotor.launcher2;

class CellInfo {

    int cellX;
    int cellY;
    int spanX;
    int spanY;
    boolean isEmpty;
    boolean isOccupied;
}
