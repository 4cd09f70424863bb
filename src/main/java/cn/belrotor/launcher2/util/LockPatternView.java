/*
 * Draws a 3x3 dot grid and turns a finger drag into an ordered list of PatternCell, which it
 * reports to the PatternListener. The pattern list and the drawn matrix are kept in step: every
 * cell in the list is marked in drawn, and no cell enters twice. onTouchEvent feeds
 * detectAndAddHit, which fills both. onDraw paints the list as lines and the matrix as dots, red
 * in Wrong mode and green otherwise. Across recreation, the pattern is saved as a
 * PatternSerializer digit string together with the display mode and input flag.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern pad. Reports start, change, clear and the finished pattern (a list of PatternCell)
 * to its PatternListener.
 */
public class LockPatternView extends View {
    /**
     * Raw list of PatternCell in drawing order; it holds at most 9 entries because drawn blocks
     * repeats.
     */
    private final ArrayList pattern = new ArrayList(9);
    /**
     * drawn[row][column] is true when that cell is in pattern, which makes the repeat test a
     * single lookup.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean tactileFeedbackEnabled = true;
    private boolean inProgress = false;
    /**
     * Last finger position, used by onDraw for the line from the last cell to the finger.
     */
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lines between dots are drawn as strokes with round ends.
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Replaces the pattern with cells, which must hold PatternCell objects, and redraws in mode;
     * onRestoreInstanceState also uses this.
     */
    public void setPattern(PatternDisplayMode mode, List cells) {
        resetPattern();
        for (int i = 0; i < cells.size(); i++) {
            PatternCell cell = (PatternCell) cells.get(i);
            pattern.add(cell);
            drawn[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(mode);
    }

    /**
     * Empties the pattern and returns to Correct mode; input stays enabled or disabled as it was.
     */
    public void clearPattern() {
        resetPattern();
        displayMode = PatternDisplayMode.Correct;
        invalidate();
    }

    /** Back to waiting for a pattern: input on and the pad enabled again after a lockout. */
    public void resetState() {
        inputEnabled = true;
        setEnabled(true);
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Touches are ignored while this is off, but setPattern and clearPattern still change what is
     * shown.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawn[i][j] = false;
            }
        }
    }

    /**
     * Each cell is a third of the area inside the padding; for example, a 330 px wide view with 15
     * px padding on each side gives 100 px cells.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * With 15 px left padding and 100 px cells, column 2's centre is at 15 + 250 = 265.
     */
    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * Adds the cell under (x, y) if it is near the dot's centre and not drawn yet; a cell jumped
     * over in a straight line is added first. Returns the added cell or null.
     */
    private PatternCell detectAndAddHit(float x, float y) {
        // The hit area is a square reaching 0.35 cell from the centre on each axis; with 100 px
        // cells, a touch within 35 px in both x and y counts, while dots are drawn with only a 15
        // px radius.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Already drawn cells are skipped, so passing over a used dot neither adds it nor
                // ends the search.
                if (drawn[row][column] || Math.abs(x - centerX(column)) > radius
                        || Math.abs(y - centerY(row)) > radius) {
                    continue;
                }
                if (!pattern.isEmpty()) {
                    PatternCell last = (PatternCell) pattern.get(pattern.size() - 1);
                    int dRow = row - last.getRow();
                    int dColumn = column - last.getColumn();
                    // When both steps are even, the move jumps a whole cell, as from (0,0) to
                    // (0,2) or to (2,2), and the middle cell, (0,1) or (1,1), is added first.
                    // Java's % gives 0 for -2, so (2,2) to (0,0) also adds (1,1).
                    if (dRow % 2 == 0 && dColumn % 2 == 0) {
                        // addCell ignores a middle cell that is already drawn.
                        addCell(PatternCell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2));
                    }
                }
                PatternCell cell = PatternCell.of(row, column);
                addCell(cell);
                if (tactileFeedbackEnabled) {
                    // Haptic feedback is given only for the touched cell, not for a middle cell
                    // added before it.
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                // The search returns after the first hit, so one touch point adds at most the cell
                // under it plus its middle cell.
                return cell;
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!drawn[cell.getRow()][cell.getColumn()]) {
            drawn[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on while input is off or the view is disabled.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern and drops any Wrong display left from the
                // last attempt.
                resetPattern();
                displayMode = PatternDisplayMode.Correct;
                // A touch between dots starts nothing; the pattern can still begin later, when a
                // MOVE crosses a dot.
                if (detectAndAddHit(touchX, touchY) != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // This is tested before the hit, so onPatternStart fires once, for the first cell,
                // when the drag began off the dots.
                boolean wasEmpty = pattern.isEmpty();
                if (detectAndAddHit(touchX, touchY) != null && listener != null) {
                    if (wasEmpty) {
                        inProgress = true;
                        listener.onPatternStart();
                    }
                    // Listeners get a copy, so later changes to pattern do not reach lists they
                    // keep.
                    listener.onPatternChanged(new ArrayList(pattern));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP: whatever was drawn is reported as finished, and an
                // empty pattern reports nothing.
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList(pattern));
                }
                break;
        }
        // The view redraws after every event so the trailing line follows the finger; returning
        // true keeps MOVE and UP events coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is 0.15 of the smaller cell side and the stroke is half that; for
        // example, 100 px cells give 15 px dots and 7.5 px lines.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.15f;
        int color = displayMode == PatternDisplayMode.Wrong ? Color.RED : Color.GREEN;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius / 2);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = (PatternCell) pattern.get(i - 1);
            PatternCell b = (PatternCell) pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        // The trailing line to the finger is shown only during a drag.
        if (inProgress && !pattern.isEmpty()) {
            PatternCell last = (PatternCell) pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Cells not in the pattern are light grey; drawn cells take the mode's colour.
                dotPaint.setColor(drawn[row][column] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // displayMode is stored by ordinal, so reordering PatternDisplayMode would change what a
        // restored state shows.
        return new SavedState(super.onSaveInstanceState(), PatternSerializer.serialize(pattern),
                displayMode.ordinal(), inputEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setPattern clears before it fills, so the restored pattern replaces the current one
        // rather than extending it.
        setPattern(PatternDisplayMode.values()[ss.displayMode], PatternSerializer.deserialize(ss.serializedPattern));
        inputEnabled = ss.inputEnabled;
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        final String serializedPattern;
        final int displayMode;
        final boolean inputEnabled;

        SavedState(Parcelable superState, String serializedPattern, int displayMode, boolean inputEnabled) {
            super(superState);
            this.serializedPattern = serializedPattern;
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
        }

        /**
         * Fields are read in the order writeToParcel writes them: pattern string, mode, then the
         * input flag as 1 or 0.
         */
        public SavedState(Parcel in) {
            super(in);
            serializedPattern = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(serializedPattern);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
        }
    }
}
