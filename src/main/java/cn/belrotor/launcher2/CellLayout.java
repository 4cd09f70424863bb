/*
 * Places children strictly by index: cellToRect turns index i into column i mod columnCount and
 * row i / columnCount, and onLayout applies it, so reordering children is how items move. Icon
 * size comes from IconMetrics, while pitch and gaps are recomputed from the measured size on every
 * measure. Drag callbacks reorder live during a drag through pointToCellIndex, moveItem and
 * moveViewFrom, and at most one icon is armed as a hover target, whose flags releaseHover clears.
 * Edit mode shakes every child and sets its delete emblem.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import mobi.ralvoto.launcher6i.R;

/**
 * An ordered, packed grid of icons: the child at index i stands in cell i, counted row by row.
 * An insert into a full layout pushes its last item out; that item stays a hidden child (index
 * cellCount) until it is placed elsewhere.
 */
public class CellLayout extends ViewGroup implements DropTarget {
    /**
     * Number of cells; a child at an index at or past it is a pushed-out item, left out of
     * getItemCount.
     */
    int cellCount;
    // upper bound the task bar sets for its cell count
    int maxCellCount;
    int columnCount, rowCount;
    // size of an icon view, the pitch of the grid and the space between icons
    int cellWidth, cellHeight;
    int columnWidth, rowHeight;
    int horizontalGap, heightGap;
    // left and top of the first icon
    int leftOffset, topOffset;
    boolean layoutLocked;
    /**
     * Picks the direction of animateVisibility: true fades in, false fades out.
     */
    boolean showing = true;
    final Rect tempRect = new Rect();
    // the icon armed as the folder-drop target, and the touch point in the dragged view then
    BubbleTextView hoverTarget;
    final Point hoverPoint = new Point();
    // swapFlags[1]: bit 1 lets a drag swap at once with the item before, bit 2 with the item after
    final int[] swapFlags = new int[2];
    String defaultFolderTitle;
    /**
     * Replaced by setConfig; this default is used until then.
     */
    private IconMetrics metrics = new IconMetrics();

    public CellLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultFolderTitle = context.getString(R.string.folder_default_title);
    }

    /**
     * The counts are set before setConfig, which may compute spacing from them if the view is
     * already measured.
     */
    public CellLayout(Context context, int cellCount, int countX, int countY, IconMetrics metrics) {
        this(context);
        setCellMetrics(cellCount, countX, countY);
        setConfig(metrics);
    }

    void setConfig(IconMetrics im) {
        metrics = im;
        // These values hold until the first measure; computeSpacing then rebuilds pitch and gaps
        // from the real size and keeps only cellWidth and cellHeight.
        cellWidth = im.iconWidth;
        cellHeight = im.iconHeight;
        horizontalGap = im.paddingRight;
        heightGap = im.paddingTop;
        columnWidth = cellWidth + horizontalGap;
        rowHeight = cellHeight + heightGap;
        // Before the first measure the width is 0, so spacing waits for onMeasure.
        if (getMeasuredWidth() > 0) {
            computeSpacing(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    void setCellMetrics(int count, int countX, int countY) {
        cellCount = count;
        columnCount = countX;
        rowCount = countY;
    }

    /**
     * Sets the grid to x columns and y rows; 0 keeps a count. Returns whether the grid changed.
     */
    protected boolean resetGrid(int x, int y) {
        // A count of 0 keeps the current one. With a 4 by 4 grid, resetGrid(5, 0) makes 5 by 4
        // with 20 cells and returns true, while resetGrid(4, 0) changes nothing; cellCount is
        // always reset to the product.
        boolean changed = (x > 0 && x != columnCount) || (y > 0 && y != rowCount);
        if (changed) {
            setCellMetrics((x > 0 ? x : columnCount) * (y > 0 ? y : rowCount), x > 0 ? x : columnCount,
                    y > 0 ? y : rowCount);
        }
        return changed;
    }

    /**
     * Columns share the width between the side margins, rows the height below the top margin; the
     * icon is centred in its column. Returns true when the pitch changed.
     */
    protected boolean computeSpacing(int w, int h) {
        if (w <= 0) {
            return false;
        }
        // Example: width 720, marginLeft 20 and 4 columns give a pitch of 170; with a 120 px icon
        // the gap is 50 and the first icon starts at 20 + 25 = 45. Zero columns or rows give a
        // pitch of 0.
        int colW = columnCount > 0 ? (w - 2 * metrics.marginLeft) / columnCount : 0;
        int rowH = rowCount > 0 ? (h - metrics.marginTop) / rowCount : 0;
        boolean changed = colW != columnWidth || rowH != rowHeight;
        columnWidth = colW;
        rowHeight = rowH;
        // The gaps follow from the pitch and override the paddings setConfig copied in; a pitch
        // smaller than the icon gives a negative gap.
        horizontalGap = colW - cellWidth;
        heightGap = rowH - cellHeight;
        leftOffset = metrics.marginLeft + horizontalGap / 2;
        topOffset = metrics.marginTop;
        return changed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The layout takes exactly the size it is offered, whatever the spec mode.
        setMeasuredDimension(w, h);
        computeSpacing(w, h);
        measureItems();
    }

    private void measureItems() {
        // Every child, a hidden pushed-out one included, gets exactly the icon size.
        int ws = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeItems();
    }

    private void placeItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children, such as an item pushed out by insertViewInCell, are not laid out
            // again.
            if (child.getVisibility() != GONE) {
                cellToRect(i, tempRect);
                child.layout(tempRect.left, tempRect.top, tempRect.left + child.getMeasuredWidth(),
                        tempRect.top + child.getMeasuredHeight());
            }
        }
    }

    void cellToRect(int cell, Rect out) {
        // At least one column avoids division by zero before the grid is set.
        int columns = Math.max(1, columnCount);
        int x = leftOffset + (cell % columns) * columnWidth;
        int y = topOffset + (cell / columns) * rowHeight;
        out.set(x, y, x + cellWidth, y + cellHeight);
    }

    /**
     * Re-applies the grid after a config change: icons take the cell size and their cell's place.
     */
    void updateLayout() {
        measureItems();
        placeItems();
        invalidate();
    }

    /** Lays the items out again after their order changed. */
    void requestCellLayout() {
        requestLayout();
        invalidate();
    }

    /** Shows every item in a cell again and lays them out. */
    void reflow() {
        // Only indices below getItemCount are shown again, so a pushed-out child stays hidden.
        for (int i = 0; i < getItemCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        requestCellLayout();
    }

    /**
     * The cell under the point: the column whose icon-centred span holds x, the row under y, capped
     * at the item count so points past the last item give the append slot.
     */
    int pointToCellIndex(int x, int y) {
        int pitch = Math.max(1, columnWidth);
        // Shifting by half the gap makes each column's span run from half a gap left of its icon
        // to half a gap right. With leftOffset 45, pitch 170 and a 120 px icon, x = 20 gives dx =
        // 0 and column 0, and x = 190 gives dx = 170 and column 1.
        int dx = x - leftOffset + (pitch - cellWidth) / 2;
        int dy = y - topOffset;
        int column = dx < 0 ? 0 : Math.min(columnCount - 1, dx / pitch);
        int row = dy < 0 ? 0 : Math.min(rowCount - 1, dy / Math.max(1, rowHeight));
        // Points outside the grid clamp to the edge column or row. With 5 items in a 4-column
        // grid, row 2, column 3 gives 11, capped to 5, the append slot.
        return Math.min(row * columnCount + column, getItemCount());
    }

    public int getCellCount() {
        return cellCount;
    }

    /** Items in cells; a pushed-out item waiting to be placed is not counted. */
    int getItemCount() {
        // With cellCount 16 and 17 children this is 16; the 17th is the pushed-out item.
        return Math.min(getChildCount(), cellCount);
    }

    boolean isFull() {
        // A pushed-out child also makes the layout count as full.
        return getChildCount() >= cellCount;
    }

    int indexOfItem(View v) {
        return indexOfChild(v);
    }

    View getChildAtCell(int cell) {
        // A pushed-out child at index cellCount cannot be reached here.
        return cell >= 0 && cell < getItemCount() ? getChildAt(cell) : null;
    }

    /** Adds the item at index (-1 or past the end appends); animate fades it in. */
    void addItemView(View child, int index, boolean animate) {
        addChild(child, index, animate);
    }

    void addItemView(View child, int index) {
        addChild(child, index, false);
    }

    private void addChild(View child, int index, boolean animate) {
        // A view can have only one parent, and addView throws for a view that still has one, so it
        // is taken from its old parent first.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // Out-of-range indices append instead of throwing.
        if (index < 0 || index > getChildCount()) {
            index = getChildCount();
        }
        // A view hidden as GONE after being pushed out comes back visible wherever it is added.
        child.setVisibility(VISIBLE);
        addView(child, index);
        if (animate) {
            Animation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(getAnimationDuration());
            child.startAnimation(fade);
        }
    }

    /**
     * Inserts the item at index. When that overfills the layout its last item is pushed out,
     * hidden, and returned; otherwise null.
     */
    View insertViewInCell(View child, int index, boolean animate) {
        addChild(child, index, animate);
        // Example: cellCount 16 with 16 items; inserting at 3 makes 17 children, and the one now
        // at index 16, formerly at 15, is hidden and returned for the caller to place elsewhere.
        if (getChildCount() <= cellCount) {
            return null;
        }
        View last = getChildAt(getChildCount() - 1);
        last.setVisibility(GONE);
        return last;
    }

    public boolean removeItemView(View child) {
        // A view that is not a child is left alone and gives false.
        if (indexOfChild(child) < 0) {
            return false;
        }
        // Only the reference is dropped; the leaving icon's hover flags are not cleared here.
        if (child == hoverTarget) {
            hoverTarget = null;
        }
        // a shaking icon would stay drawn as it leaves
        child.clearAnimation();
        removeView(child);
        return true;
    }

    /** Moves the item at from to cell to; the items between shift by one. */
    void moveItem(int from, int to) {
        View v = getChildAtCell(from);
        // from must be an item and to an existing cell; the append slot, a bad index or a move
        // onto itself makes no change.
        if (v == null || to < 0 || to >= getItemCount() || from == to) {
            return;
        }
        // Detach and attach move the view without the clearAnimation that removeItemView does, so
        // a shaking icon keeps shaking. Example: from 1 to 4, items 2 to 4 move to 1 to 3 and the
        // moved view sits at 4.
        detachViewFromParent(from);
        attachViewToParent(v, to, v.getLayoutParams());
    }

    void moveViewFrom(CellLayout source, View v, int index) {
        // The item leaves a gap in the source, which is laid out again; the target index is then
        // clamped by addChild.
        source.removeItemView(v);
        source.requestCellLayout();
        addItemView(v, index, false);
        requestCellLayout();
    }

    void setHoverPoint(int x, int y) {
        hoverPoint.set(x, y);
    }

    public View getTargetChild() {
        return hoverTarget;
    }

    private void releaseHover() {
        if (hoverTarget != null) {
            if ((hoverTarget.stateFlags & BubbleTextView.FOLDER_HOVER) != 0) {
                // the drag left the folder before it opened
                ((Launcher) getContext()).pendingFolderOpen = false;
            }
            // Both hover bits go, since only one icon is armed at a time.
            hoverTarget.stateFlags &= ~(BubbleTextView.FOLDER_HOVER | BubbleTextView.MERGE_HOVER);
            hoverTarget.invalidate();
            hoverTarget = null;
        }
    }

    /** The armed icon has become the folder: it is no longer a hover target. */
    void onFolderCreated(FolderInfo folder, BubbleTextView icon) {
        // Releasing first clears the armed flags and any pending folder open before the launcher
        // handles the new folder.
        releaseHover();
        ((Launcher) getContext()).onFolderCreated(folder, icon);
        requestCellLayout();
    }

    /** Screens out of view drop their hover mark and item animations. */
    public void cleanup() {
        releaseHover();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    /** Edit mode: the icons shake and show their delete emblem. */
    void startEditing() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its own endless back-and-forth animation, each swing taking half the
            // layout's animation duration, 150 ms.
            Animation shake = new RandomRotateAnimation(-2f, 2f);
            shake.setDuration(getAnimationDuration() / 2);
            shake.setRepeatCount(Animation.INFINITE);
            shake.setRepeatMode(Animation.REVERSE);
            child.startAnimation(shake);
            // Only icon views show the delete emblem; other children only shake.
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).updateState(BubbleTextView.EDITING);
            }
        }
    }

    void stopEditing() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).stateFlags &= ~BubbleTextView.EDITING;
                child.invalidate();
            }
        }
    }

    /** Draws the items shifted by xOffset, for a snapshot of this layout. */
    public void drawWithOffset(Canvas canvas, int xOffset) {
        canvas.save();
        canvas.translate(xOffset, 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hidden and gone children, such as a pushed-out item, are left out of the snapshot.
            if (child.getVisibility() == VISIBLE) {
                canvas.save();
                // as the parent draws it: a label that scrolls its content is drawn in place
                canvas.translate(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
                child.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    public void adjustLocationForScroll(View v, int[] loc) {
        // Adds this layout's offset to the view's, giving its place in the parent's coordinates;
        // loc needs at least two entries.
        loc[0] = getLeft() + v.getLeft();
        loc[1] = getTop() + v.getTop();
    }

    public void estimateCellSize(View source, int[] size) {
        // Every cell has the same size, so the source view does not matter.
        size[0] = cellWidth;
        size[1] = cellHeight;
    }

    void animateVisibility() {
        Animation fade = showing ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(getAnimationDuration());
        startAnimation(fade);
    }

    int getAnimationDuration() {
        // Shared by the fade-in of added items, the shake and the visibility fade.
        return 300;
    }

    /** True when the point lies inside this layout. */
    protected boolean acceptDrop(int x, int y) {
        // Coordinates are in this layout's own space, from 0 up to its size.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    public boolean acceptDrop(DropTarget source, View dragView, int cell) {
        // A layout always takes its own item back; another layout's only while a cell is free. The
        // cell itself is not checked.
        return source == this || !isFull();
    }

    /** A plain layout has no next screen to move the dragged item to. */
    public boolean moveToNextScreen(DropTarget source, View dragView, int cellScreen) {
        return false;
    }

    public void onDragEnter(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        releaseHover();
    }

    public void onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        onDragOver(source, x, y, dragView, dragInfo, 0);
    }

    /**
     * Reorders live: within this layout the item moves to the cell under the point; from another
     * layout it moves in while there is room. Returns true when it changed layouts.
     */
    public boolean onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo, int xOffset) {
        CellLayout from = (CellLayout) source;
        int index = from.indexOfItem(dragView);
        int cell = pointToCellIndex(x, y);
        // A dragView not in the source gives -1; cell reaches cellCount only for the append slot
        // of a full layout, which cannot take another item.
        if (index == -1 || cell >= cellCount) {
            return false;
        }
        if (from == this) {
            // Over the append slot the item goes to the last cell, since a move within the layout
            // adds no item. Example: with 5 items, a point past them gives cell 5, so the item
            // goes to 4.
            moveItem(index, cell == getItemCount() ? cell - 1 : cell);
            requestCellLayout();
            return false;
        }
        if (isFull()) {
            return false;
        }
        // The item comes in only while there is room; it is then a child here, so later events
        // must name this layout as the source for reordering to go on.
        moveViewFrom(from, dragView, cell);
        return true;
    }

    public void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        releaseHover();
    }

    public void onDragLeave(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        releaseHover();
    }

    public void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo) {
        CellLayout from = (CellLayout) source;
        int cell = pointToCellIndex(x, y);
        if (from != this) {
            // a full layout leaves the item where it was
            if (acceptDrop(source, dragView, cell)) {
                moveViewFrom(from, dragView, cell);
            }
        } else {
            // Settles the same way as a drag over; a view not found gives -1, which moveItem
            // ignores.
            moveItem(indexOfItem(dragView), cell == getItemCount() ? cell - 1 : cell);
        }
        // The dragged view is made visible in every case, whether or not it moved.
        dragView.setVisibility(VISIBLE);
        releaseHover();
        requestCellLayout();
    }

    /** The cell the dragged item would land in, or the armed icon's bounds. */
    public Rect computeDropRect(DropTarget source, View dragView, int x, int y, boolean findNearestVacantCell) {
        Rect r = new Rect();
        if (hoverTarget != null) {
            // An armed icon shows its own bounds, since the drop would land on that icon.
            r.set(hoverTarget.getLeft(), hoverTarget.getTop(), hoverTarget.getRight(), hoverTarget.getBottom());
        } else {
            // Clamped to the last cell, so the append slot of a full layout shows the last cell
            // instead of one outside the grid.
            cellToRect(Math.min(pointToCellIndex(x, y), Math.max(0, cellCount - 1)), r);
        }
        return r;
    }
}
