package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.belrotor.launcher2.grid.OccupancyGrid;

/**
 * Scrollable layout that places widgets and shortcuts on a cell grid and
 * handles their selection and dragging while editing.
 */
public class WidgetScrollLayout extends ViewGroup implements
        ChildViewSource {

    private final Rect hitRect = new Rect();
    private final WidgetCellInfo touchState = new WidgetCellInfo();
    private Context context;
    private WidgetManager layoutController;
    private int touchSlop;
    WidgetScrollContainer container;

    /** Touch-down position on the selected view, used to detect a tap. */
    private int downX = 0;
    private int downY = 0;



    /**
     * Creates a new WidgetScrollLayout, a ViewGroup that holds widgets
     * inside the given container.
     *
     * @param context the Launcher2 context
     */
    public WidgetScrollLayout(Context context, WidgetScrollContainer container) {
        super(context);
        this.context = context;
        this.container = container;
        this.initialize();
    }


    /**
     * Helper method for setting up various variables after creation.
     */
    private void initialize() {
        this.layoutController = WidgetManager.getInstance(context);
        this.mapGrid = new OccupancyGrid(DeviceMetrics.cellCountX, container.getRowCount());
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    /**
     * Dispatches the event to the children and updates the controller flags.
     *
     * @param ev the motion event that kicked this off
     * @return true if a child handled the event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Invalidating before dispatch redraws the drag overlay on every event, including events
        // no child consumes.
        invalidate();
        final boolean passTouch = super.dispatchTouchEvent(ev);
        // Flag 32 marks a move that no child consumed
        if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            if (!passTouch) {
                // Flag 32 is only ever added on a move; any other action clears flags through the
                // complement mask, so it lasts only for one unbroken run of unconsumed moves.
                layoutController.addFlags(32);
            }
        } else {
            // The mask ~32 is passed as written; whether it clears bit 32 or every bit except 32
            // depends on how clearFlags applies it.
            layoutController.clearFlags(~32);
        }
        return passTouch;
    }


    /**
     * Handle and interpret motion events from a touch screen.
     *
     * @param event the event object
     * @return true if the event was handled, false otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Outside editing mode touches get the default ViewGroup handling and nothing below runs.
        if (!layoutController.isResizable()) {
            handled = super.onTouchEvent(event);
            return handled;
        }
        // Touch points are shifted by the scroll offset so they match child positions in content
        // coordinates.
        int x = (int) event.getX() + getScrollX();
        int y = (int) event.getY() + getScrollY();
        View child = null;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Follow the finger with the dragged item
                if (layoutController.isDetachable()) {
                    // Repeated moves to the same point are skipped, so redraws and rearranging
                    // happen only when the finger actually moves.
                    if ((x != container.getDragCurX()) || (y != container.getDragCurY())) {
                        container.setDragCurX(x);
                        container.setDragCurY(y);
                        if (layoutController.isAnimating()) {
                            if (container.isOverTarget(x, y)) {
                                // While animating, alpha 100 dims the overlay over the target
                                // area; any other position restores it to fully opaque.
                                layoutController.getPaint().setAlpha(100);
                            } else {
                                layoutController.getPaint().setAlpha(255);
                            }
                        } else {
                            // Writing back the drop index it just read changes no value; it only
                            // runs the setter's side effects before the rearrange.
                            int tmp = container.getDropIndex();
                            container.setDropIndex(tmp);
                            container.rearrangeWidgets();
                        }
                        // The whole workspace is invalidated because the overlay and the
                        // rearranged widgets can lie outside this view.
                        container.getWorkspace().invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap on the selected item opens its shortcut
                if (layoutController.isResizable() && !layoutController.isAnimating()) {
                    int deltaX = Math.abs(downX - x);
                    int deltaY = Math.abs(downY - y);
                    // A zero down point means no recorded down on the dragged view, so x or y at
                    // exactly 0 is never taken as a tap.
                    if (downX != 0 && downY != 0) {
                        // The tap counts only if the finger stayed under the system touch slop on
                        // both axes between down and up.
                        if (deltaX < touchSlop && deltaY < touchSlop) {
                            child = findChildAt(x,y);
                            child = findChildAt(x,y);
                            if (container.getDraggedView() == child) {
                                Launcher launcher = container.getWorkspace().getLauncher();
                                if (launcher != null) {
                                    if (child instanceof BubbleTextView) {
                                        // The cast to ShortcutInfo assumes every BubbleTextView
                                        // here carries a ShortcutInfo tag.
                                        launcher.openShortcut(child, (ShortcutInfo) child.getTag());
                                    }
                                }
                            }
                            // Clearing the down point stops a later up from being read as a second
                            // tap on the same press.
                            downX = 0;
                            downY = 0;
                        }
                    }
                }
                // A tap on another item selects it for dragging
                if (child != null) {
                    // The child is set only on the tap path, so a release after a long move never
                    // changes the selection.
                    if (!layoutController.isAnimating() && container.getDraggedView() != child) {
                        container.startDragging(child);
                    }
                }
                // Drag state is reset on every up, whether or not a tap was found.
                container.resetDrag();
                container.updateDragState();
                break;
        }
        // The result of the superclass is ignored; while editing the event is always reported
        // handled so later events keep arriving.
        super.onTouchEvent(event);
        handled = true;

        return handled;
    }


    /**
     * Draws the children and, while editing, the overlay of the dragged
     * item through the controller.
     *
     * @param canvas canvas to be passed along
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        /**
         * Resizable widgets (API level 12 and up) get resize feedback drawn.
         */
        if (layoutController.isResizable()) {
            // When locked, the dragged item follows the finger; otherwise an overlay or resize
            // feedback is drawn at its cached bounds.
            if (layoutController.isLocked()) {
                if (container.needsRefresh()) {
                    container.updateDragState();
                }
                drawDragging(canvas);
            } else {
                if (null != container.getDraggedView()) {
                    // Resize modes exist on the platform only from API level 12, so older systems
                    // fall back to the plain overlay.
                    if (PackageUtils.getSdkVersion() >= 12) {
                        if (container.getDraggedView() instanceof LauncherAppWidgetHostView) {
                            final LauncherAppWidgetHostView dwghv = (LauncherAppWidgetHostView) container.getDraggedView();
                            final AppWidgetProviderInfo info = dwghv.getAppWidgetInfo();
                            int resizeMode = AppWidgetProviderInfo.RESIZE_NONE;
                            if (null != info) {
                                resizeMode = info.resizeMode;
                                // Zero resize mode means the widget cannot resize, so it gets the
                                // same plain overlay as non-widget views.
                                if (0 == resizeMode) {
                                    layoutController.drawWidgetOverlay(canvas,
                                        container.getDragLeft(),
                                        container.getDragTop() + getPaddingTop());
                                } else {
                                    // When isAltPosition is true the drag bounds are used,
                                    // otherwise the alternate left and top; the size comes from
                                    // the drag bounds in both cases.
                                    if (container.isAltPosition()) {
                                        layoutController.drawDragFeedback(canvas,
                                            container.getDragLeft(),
                                            container.getDragTop(),
                                            resizeMode,
                                            container.getDragWidth(),
                                            container.getDragHeight());
                                    } else {
                                        layoutController.drawDragFeedback(canvas,
                                            container.getAltLeft(),
                                            container.getAltTop(),
                                            resizeMode,
                                            container.getDragWidth(),
                                            container.getDragHeight());
                                    }
                                }
                            } else {
                                layoutController.drawWidgetOverlay(canvas,
                                    container.getDragLeft(),
                                    container.getDragTop() + getPaddingTop());
                            }
                        } else {
                            layoutController.drawWidgetOverlay(canvas,
                                container.getDragLeft(),
                                container.getDragTop() + getPaddingTop());
                        }
                    } else {
                        layoutController.drawWidgetOverlay(canvas,
                            container.getDragLeft(),
                            container.getDragTop() + getPaddingTop());
                    }
                }
            }
        }
    }


    /**
     * Draws the overlay under the finger: current point minus the grab offset inside the item,
     * plus the item's cached origin.
     */
    public void drawDragging(Canvas canvas) {
        int x = container.getDragCurX() - container.getDragOffsetX() + container.getDragLeft();
        int y = container.getDragCurY() - container.getDragOffsetY() + container.getDragTop() + getPaddingTop();

        // Keep the dragged item horizontally inside the layout.
        int w = container.getDragWidth();
        // This clamp uses the dragged item's cached width; y is never clamped.
        if (x > this.layoutWidth - w) {
            x = this.layoutWidth - w;
        } else if (x < 0) {
            x = 0;
        }
        layoutController.drawWidgetOverlay(canvas, x, y);
    }


    /**
     * Width from the last measure pass; it stays 0 until onMeasure has run and is used to clamp
     * the overlay.
     */
    private int layoutWidth;


    /**
     * Records the cell under a touch-down and, while editing, selects the
     * touched item for dragging.
     *
     * @param ev the event object for this touch
     * @return true while editing, so the events come to this view
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Touch occurs in the coordinate space of the WidgetScrollLayout, so we need
                // to adjust for our scrolling to compute the correct cell index of the touch.
                int x = (int) ev.getX() + getScrollX();
                int y = (int) ev.getY() + getScrollY();

                View child = findChildAt(x, y);

                WidgetCellInfo cellInfo = touchState;
                if (child == null) {
                    // Touched empty space: record the cell under the point
                    int[] cellXY = new int[2];
                    // The index is clamped into the grid, so the bounds check below always passes
                    // for empty space.
                    computeCellIndex(x, y, cellXY);

                    cellInfo.view = null;
                    cellInfo.cellX = cellXY[0];
                    cellInfo.cellY = cellXY[1];
                    cellInfo.spanX = 1;
                    cellInfo.spanY = 1;

                    // Only columns are checked against the grid; rows are already clamped by
                    // computeCellIndex.
                    boolean inBounds = ((cellXY[0] >= 0) && (cellXY[1] >= 0));
                    inBounds = inBounds ? (cellXY[0] < DeviceMetrics.cellCountX) : inBounds;
                    cellInfo.pending = inBounds;
                } else {
                    WidgetScrollContainer.WidgetLayoutParams lp = (WidgetScrollContainer.WidgetLayoutParams) child.getLayoutParams();
                    cellInfo.view = child;
                    cellInfo.cellX = lp.cellX;
                    cellInfo.cellY = lp.cellY;
                    cellInfo.spanX = lp.spanX;
                    cellInfo.spanY = lp.spanY;
                    // Touching an existing child always marks the cell info pending, whatever its
                    // position.
                    cellInfo.pending = true;

                    // Record the touch-down position
                    container.setDragDownX(x);
                    container.setDragDownY(y);
                    container.setDragCurX(x);
                    container.setDragCurY(y);

                    if (layoutController.isResizable()) {
                        // Long press is cancelled on this view and every child so an edit-mode
                        // touch cannot also start a long press.
                        this.cancelLongPress();
                        // If the touched view is the one being dragged,
                        // cache its bounds
                        if (child == container.getDraggedView()) {
                            // Bounds are cached only when the already dragged view is touched;
                            // these are the values drawDragging and dispatchDraw use.
                            container.setDragLeft(child.getLeft());
                            container.setDragTop(child.getTop());
                            container.setDragWidth(child.getMeasuredWidth());
                            container.setDragHeight(child.getMeasuredHeight());
                            if (container.isOverTarget(x,y)) {
                                layoutController.addFlags(16);
                            }

                            /** Remember the down point for tap detection */
                            if (layoutController.isResizable()) {
                                downX = x;
                                downY = y;
                            }
                        }
                        // Runs for any touched child while editing, so a down both picks a new
                        // item and restarts dragging of the current one.
                        container.startDragging(child);
                    }
                }
                setTag(cellInfo);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                final WidgetCellInfo cellInfo = touchState;
                cellInfo.view = null;
                // Cell -1 with zero spans means no cell; tag readers see this after every up or
                // cancel.
                cellInfo.cellX = -1;
                cellInfo.cellY = -1;
                cellInfo.spanX = 0;
                cellInfo.spanY = 0;
                cellInfo.pending = false;
                setTag(cellInfo);

                if (layoutController.isResizable()) {
                    container.resetDrag();
                }
                break;
            }
            default:
                break;
        }
        // Returning true while editing routes all later events to onTouchEvent instead of the
        // children.
        return layoutController.isResizable();
    }


    /**
     * Measures the children and sizes the layout to the rows they use.
     *
     * @param widthMeasureSpec width spec from the parent
     * @param heightMeasureSpec height spec from the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes and the height size are read but unused; the height comes from the
        // children, not the parent.
        MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        this.layoutWidth = widthSpecSize;

        int maxChildBottom = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            WidgetScrollContainer.WidgetLayoutParams lp = (WidgetScrollContainer.WidgetLayoutParams) child.getLayoutParams();
            lp.computePosition(container.getCellWidth(), container.getCellHeight(), container.getCellGapX(),
                    container.getCellGapY(), container.getOuterPaddingX(), container.getOuterPaddingY());
            // maxChildBottom counts rows: the lowest cellY + spanY over all children, 0 with no
            // children.
            maxChildBottom = (maxChildBottom < (lp.cellY + lp.spanY)) ? (lp.cellY + lp.spanY) : maxChildBottom;

            if (lp.needsId) {
                // The id packs the low 8 bits each of this view's id, cellX and cellY, e.g. id 3
                // at cell (2, 5) gives 0x030205; larger values wrap and can repeat ids.
                child.setId(((getId() & 0xFF) << 16) | ((lp.cellX & 0xFF) << 8) | (lp.cellY & 0xFF));
                lp.needsId = false;
            }

            // Children are measured exactly at the pixel size from computePosition, ignoring the
            // parent's spec.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.width, MeasureSpec.EXACTLY);
            int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                MeasureSpec.EXACTLY);

            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        // The widget container needs the height of all its children drawn
        int heightSpecSize = maxChildBottom * container.getCellHeight()
                + (maxChildBottom - 1) * container.getCellGapY() + container.getOuterPaddingY();
        // With no children maxChildBottom is 0, so the gap term goes negative and the height could
        // drop below zero.
        if (heightSpecSize < 0) {
            heightSpecSize = 0;
        }
        /**
         * While editing allow twice the content height, capped at the full grid height
         */
        if (layoutController.isResizable()) {
            // While editing the doubled height leaves empty rows below the content to drag into,
            // up to the grid height with no outer padding.
            int heightSpecSizeLong = heightSpecSize * 2;
            int maxEstimatedHeight = container.getRowCount() * container.getCellHeight() + (container
                .getRowCount() - 1) * container.getCellGapY();

            if (heightSpecSizeLong > maxEstimatedHeight) {
                heightSpecSizeLong = maxEstimatedHeight;
            }
            heightSpecSize = heightSpecSizeLong;
        }

        int minHeight = container.getMinHeight();

        // The container's minimum height applies last, so it also wins over the editing cap.
        if (heightSpecSize < minHeight) {
            heightSpecSize = minHeight;
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }


    /**
     * Positions all children at the places computed in {@link #onMeasure}.
     *
     * @param changed Whether dimensions changed
     * @param left left edge of this view
     * @param top top edge of this view
     * @param right right edge of this view
     * @param bottom bottom edge of this view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final WidgetScrollContainer.WidgetLayoutParams lp = (WidgetScrollContainer.WidgetLayoutParams) child.getLayoutParams();
            int x = lp.x;
            int y = lp.y;
            child.layout(x, y, x + lp.width, y + lp.height);

            if (child == container.getDraggedView()) {
                // Layout refreshes the dragged view's cached origin so the overlay follows a view
                // that moved on rearrange.
                container.setDragLeft(lp.x);
                container.setDragTop(lp.y);
            }
        }
    }


    /*
     * Update the cached bitmap for each child
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);

            // Update the drawing caches
            view.buildDrawingCache(true);
        }
    }


    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }


    /**
     * Creates WidgetLayoutParams from XML attributes.
     *
     * @param attrs the attribute set
     * @return WidgetLayoutParams for this view group
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new WidgetScrollContainer.WidgetLayoutParams(getContext(), attrs);
    }


    /**
     * To check whether this layout holds a specific type of layout.
     *
     * @param p the LayoutParams to check
     * @return true if this is a WidgetLayoutParams, false otherwise
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof WidgetScrollContainer.WidgetLayoutParams;
    }


    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new WidgetScrollContainer.WidgetLayoutParams(p);
    }


  /**
     * Helper to find a child that touches the point identified by (x, y).
     *
     * @param x x touch point
     * @param y y touch point
     * @return the topmost child at the point, or null if there is none
     */
    private View findChildAt(int x, int y) {
        final Rect r = hitRect;
        int count = getChildCount();

        // Children are scanned last to first, so the one drawn on top wins where hit rects
        // overlap.
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(r);
            if (r.contains(x, y)) {
                return child;
            }
        }
        return null;
    }


    /**
     * Helper to compute the index of the cell that is specified by (x, y).
     * cellXY will contain the indices of the grid.
     *
     * @param x x touch point
     * @param y y touch point
     * @param cellXY a 2 element array receiving the cell x,y
     */
    private void computeCellIndex(int x, int y, int[] cellXY) {
        // Each cell step is width plus gap; e.g. 80 + 10 puts x = 185 in column 2. A point in a
        // gap falls into the cell to its left or above.
        cellXY[0] = x / (container.getCellWidth() + container.getCellGapX());
        cellXY[1] = y / (container.getCellHeight() + container.getCellGapY());
        // clamp each dimension into the grid
        int cx = DeviceMetrics.cellCountX;
        int cy = container.getRowCount();
        if (cellXY[0] < 0) {
            cellXY[0] = 0;
        }
        if (cellXY[0] >= cx) {
            cellXY[0] = cx - 1;
        }
        if (cellXY[1] < 0) {
            cellXY[1] = 0;
        }
        if (cellXY[1] >= cy) {
            cellXY[1] = cy - 1;
        }
    }


    /**
     * Accessor method to determine the number of children.
     *
     * @return the number of children
     */
    @Override
    public int getChildCount2() {
        return getChildCount();
    }


    /**
     * Implementation of the interface to get child at specific index.
     *
     * @param i the index of the desired child
     * @return null if no such child exists at index
     */
    @Override
    public View getChildAt2(int i) {
        // Out-of-range indices give null instead of the exception getChildAt could throw.
        return ((i >= 0) && (i < getChildCount())) ? getChildAt(i) : null;
    }


    /**
     * Adds a widget to the container.
     *
     * @param view the widget to add
     * @param index the index of the widget
     * @param lp the LayoutParams object for the widget
     */
    public void addWidget(View view, int index, ViewGroup.LayoutParams lp) {
        WidgetScrollContainer.WidgetLayoutParams wlp = (WidgetScrollContainer.WidgetLayoutParams) lp;
        // needsId makes the next onMeasure assign a cell-based id once.
        wlp.needsId = true;
        // The tryOccupy result is ignored, so the view is added even if its cells are already
        // taken.
        mapGrid.tryOccupy(wlp.cellX, wlp.cellY, wlp.spanX, wlp.spanY);
        addView(view, index, lp);
    }


    /**
     * Removes a widget from the container.
     *
     * @param child the widget to be removed
     */
    public void removeWidget(View child) {
        WidgetScrollContainer.WidgetLayoutParams lp = (WidgetScrollContainer.WidgetLayoutParams) child.getLayoutParams();
        // The cells are released before the exit animation, so they count as free at once.
        mapGrid.release(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        int duration = 500; // ms
        WidgetManager.playExitAnimation(child, 2, duration);
        removeViewInLayout(child);

        // Defer this so we animate first
        postDelayed(new WidgetScrollRefreshTask(this), duration);
        invalidate();
    }


    /**
     * When icons are long pressed on the WidgetScrollLayout, we need to cancel
     * the longpress for all sub-widgets (icons). Do this by overriding this
     * method, and forwarding the call to all child icons.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.cancelLongPress();
        }
    }


    /** An inactive layout (while editing) keeps the pages from swiping. */
    public void setActive(boolean active) {
        layoutController.setTouchEnabled(active);
    }

    /** A long-pressed widget becomes the edited one. */
    public void handleWidgetView(AppWidgetHostView view) {
        container.startDragging(view);
    }

    /** A long-pressed shortcut becomes the edited one. */
    public void handleBubbleTextView(BubbleTextView view) {
        container.startDragging(view);
    }

    public OccupancyGrid getMapGrid() {
        return mapGrid;
    }

    public void setMapGrid(OccupancyGrid mapGrid) {
        this.mapGrid = mapGrid;
    }

    private OccupancyGrid mapGrid;

}
