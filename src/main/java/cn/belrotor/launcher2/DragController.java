/*
 * Runs one drag at a time on a single shared instance: startDrag lifts the icon, onTouchEvent
 * sends moves to dragOver, the lift to drop and a cancel to cancelDrag, and every path ends in
 * endDrag. findTarget writes local, the finger's point inside the layout it finds, and dragOver
 * and drop read it. source, overTarget and dragView stay set only while dragActive is true.
 * Resting at a page edge schedules a HandOffRunnable, which leads to handOffToTarget. setDragLayer
 * must be called first, or startDrag does nothing.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.belrotor.launcher2.garden.ScrollContainer;

/**
 * Moves an icon from layout to layout under the finger. The icon itself stays in a layout, hidden,
 * while its image follows the finger in the DragLayer; the layout under the finger reorders it
 * live (onDragOver) and takes it on the drop. Resting at the side of a page hands the drag to the
 * page beyond. The launcher feeds it the touch events of a drag, in DragLayer coordinates.
 */
public class DragController {
    private static final DragController instance = new DragController();
    // width of the page edge that turns the page, and how long the finger rests there first
    private static final int EDGE_WIDTH = 20;
    /**
     * The delay is in milliseconds, as postDelayed takes it.
     */
    private static final int HANDOFF_DELAY = 600;

    boolean dragActive;
    Bitmap dragImage;
    private BubbleTextView highlightedView;
    private DragLayer dragLayer;
    private final DragViewState dragState = new DragViewState();
    // the dragged icon, the layout that holds it, and the one under the finger
    private View dragView;
    private DropTarget source;
    private CellLayout overTarget;
    // the touch point inside the dragged icon
    private final Point dragInfo = new Point();
    /**
     * This is scratch space: startDrag uses it for the icon's place in the layer, and findTarget
     * overwrites it with the point inside the target.
     */
    private final int[] local = new int[2];
    private HandOffRunnable pendingHandOff;

    public static DragController getInstance() {
        return instance;
    }

    void setDragLayer(DragLayer layer) {
        dragLayer = layer;
    }

    DragViewState getDragState() {
        return dragState;
    }

    /** Turns loc, a point in view, into a point in the DragLayer. */
    void toLocalCoords(View view, int[] loc) {
        // Each step adds the view's offset in its parent minus the parent's scroll. An icon at
        // left 1130 in a pager scrolled to 1080 adds 50. The walk stops at dragLayer, or at the
        // root if view is not inside it.
        for (View v = view; v != dragLayer && v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            loc[0] += v.getLeft() - parent.getScrollX();
            loc[1] += v.getTop() - parent.getScrollY();
        }
    }

    /** Swaps the dragged image, e.g. for the folder icon a hovered icon would make. */
    void updateDragImage(Bitmap image) {
        dragImage = image;
        if (dragState.dragImageView instanceof ImageView) {
            ((ImageView) dragState.dragImageView).setImageBitmap(image);
        }
    }

    /** Shows the icon pressed; the one before is released. */
    void setHighlightedView(BubbleTextView view) {
        if (highlightedView != null && highlightedView != view) {
            highlightedView.setPressed(false);
        }
        highlightedView = view;
        if (view != null) {
            view.setPressed(true);
        }
    }

    /**
     * Lifts the icon out of its layout (source): its image, centred on the last touch point, now
     * follows the finger.
     */
    void startDrag(View view, DropTarget source) {
        // A second start during a drag, or any start before setDragLayer, is ignored.
        if (dragActive || dragLayer == null) {
            return;
        }
        dragActive = true;
        dragView = view;
        this.source = source;
        overTarget = null;
        // view must be a BubbleTextView, or this cast throws.
        dragImage = ((BubbleTextView) view).getDragIcon().getBitmap();
        ImageView image = new ImageView(view.getContext());
        image.setImageBitmap(dragImage);
        dragState.width = dragImage.getWidth();
        dragState.height = dragImage.getHeight();
        local[0] = 0;
        local[1] = 0;
        toLocalCoords(view, local);
        // dragInfo is the stored offset minus the icon's place in the layer. With an offset of
        // (300, 500) and the icon at (250, 420), it is (50, 80).
        dragInfo.set(dragState.getOffset().x - local[0], dragState.getOffset().y - local[1]);
        dragState.dragImageView = image;
        dragLayer.addView(image);
        dragLayer.startDragAnimation(image);
        // The icon is only hidden, so it keeps its cell in the layout until a target moves it.
        view.setVisibility(View.INVISIBLE);
        setHighlightedView(null);
    }

    /** Follows the finger and drops on lifting it. Returns whether the event was taken. */
    boolean onTouchEvent(int action, int x, int y) {
        if (!dragActive) {
            return false;
        }
        dragState.setOffset(x, y);
        dragLayer.requestLayout();
        // findTarget also updates local, which every call below receives as the point inside the
        // target.
        CellLayout target = findTarget(dragLayer, x, y);
        if (action == MotionEvent.ACTION_MOVE) {
            dragOver(target);
        } else if (action == MotionEvent.ACTION_UP) {
            drop(target);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelDrag();
        }
        return true;
    }

    private void dragOver(CellLayout target) {
        // Enter and exit fire only when the layout under the finger changes. The exit receives
        // local as findTarget last left it.
        if (target != overTarget) {
            if (overTarget != null) {
                overTarget.onDragExit(source, local[0], local[1], dragView, dragInfo);
            }
            overTarget = target;
            if (target != null) {
                target.onDragEnter(source, local[0], local[1], dragView, dragInfo);
            }
        }
        if (target == null) {
            cancelHandOff();
            return;
        }
        target.onDragOver(source, local[0], local[1], dragView, dragInfo, 0);
        // onDragOver may move the icon into another layout, so source is read again from its
        // parent. That parent must be a DropTarget.
        source = (DropTarget) dragView.getParent();

        // a page that can scroll turns when the finger rests at its side
        int direction = 0;
        if (target.getParent() instanceof ScrollContainer) {
            // With a target 720 wide, x 10 gives -1, x 705 gives 1 (705 is at least 700) and x 300
            // gives 0.
            direction = local[0] < EDGE_WIDTH ? -1 : local[0] >= target.getWidth() - EDGE_WIDTH ? 1 : 0;
        }
        if (direction == 0) {
            cancelHandOff();
        } else if (pendingHandOff == null) {
            ScrollContainer pages = (ScrollContainer) target.getParent();
            // The neighbouring page index is fixed when the handoff is scheduled.
            pendingHandOff = new HandOffRunnable(this, pages.indexOfScreen(target) + direction);
            dragLayer.postDelayed(pendingHandOff, HANDOFF_DELAY);
        }
    }

    private void cancelHandOff() {
        if (pendingHandOff != null) {
            dragLayer.removeCallbacks(pendingHandOff);
            pendingHandOff = null;
        }
    }

    /**
     * Hands the drag to the page screen of the pages under the finger: the page beyond takes the
     * icon at once, a page before it on the drop; the pages scroll there. Pages still sliding
     * wait for the next rest at their side.
     */
    void handOffToTarget(int screen) {
        // This is cleared first, so a later rest can schedule a new handoff even when this call
        // returns early.
        pendingHandOff = null;
        if (!dragActive || overTarget == null || !(overTarget.getParent() instanceof ScrollContainer)) {
            return;
        }
        CellLayout current = overTarget;
        ScrollContainer pages = (ScrollContainer) current.getParent();
        if (!pages.isScrollerFinished()) {
            return;
        }
        int index = pages.indexOfScreen(current);
        // Only a move to a later page moves the icon at once. moveToNextScreen reports whether it
        // did, and only then is source read again.
        if (screen > index && current.moveToNextScreen(source, dragView, index)) {
            source = (DropTarget) dragView.getParent();
        }
        // The pages scroll by the difference: from index 2 to screen 3 they scroll by +1.
        pages.scrollRelativeTo(current, screen - index);
    }

    /**
     * A lift outside every layout leaves the icon where it stands; one off a garden page is
     * that page's drop, which may take the icon out of the garden. An icon dropped on another
     * has gone into the folder made of the two, and lands nowhere.
     */
    private void drop(CellLayout target) {
        cancelHandOff();
        // The finger's point is measured against the garden page that holds the icon, so that page
        // can handle the drop.
        if (target == null && dragView.getParent() instanceof GardenCellLayout) {
            target = (CellLayout) dragView.getParent();
            int[] origin = { 0, 0 };
            toLocalCoords(target, origin);
            local[0] = dragState.getOffset().x - origin[0];
            local[1] = dragState.getOffset().y - origin[1];
        }
        if (target != null) {
            target.onDrop(source, local[0], local[1], dragView, dragInfo);
        }
        // The landing animation aims at the centre of the cell the icon now holds.
        if (dragView.getParent() instanceof CellLayout) {
            CellLayout home = (CellLayout) dragView.getParent();
            Rect cell = new Rect();
            home.cellToRect(home.indexOfItem(dragView), cell);
            AnimationSet landing = dragLayer.animateDrop(dragView, home, cell.centerX(), cell.centerY());
            if (landing != null) {
                landing.setAnimationListener(new BubbleAnimationListener((BubbleTextView) dragView));
            }
        }
        endDrag();
    }

    /**
     * Ends a drag where the icon now stands, without a drop, and releases the pressed icon. The
     * DragLayer calls it for each lift or move of the finger that no drag took.
     */
    void cancelDrag() {
        setHighlightedView(null);
        if (dragActive) {
            cancelHandOff();
            // Clearing the animation first means endDrag finds none and removes the image without
            // delay.
            dragState.dragImageView.clearAnimation();
            endDrag();
        }
    }

    /**
     * The icon shows in its place again once its image has landed, and the new places are saved.
     */
    private void endDrag() {
        // The state is cleared at once, so a new drag can start while the old image is still
        // landing. The runnable keeps its own references to the image and the view.
        // onDropCompleted runs right away, not after the landing.
        dragActive = false;
        final View image = dragState.dragImageView;
        final View view = dragView;
        dragView = null;
        overTarget = null;
        source = null;
        dragLayer.postDelayed(new Runnable() {
            public void run() {
                // The runnable clears dragImageView only if a newer drag has not replaced it.
                if (dragState.dragImageView == image) {
                    dragState.dragImageView = null;
                }
                image.clearAnimation();
                dragLayer.removeView(image);
                view.setVisibility(View.VISIBLE);
            }
        }, image.getAnimation() != null ? image.getAnimation().getDuration() : 0);
        ((Launcher) dragLayer.getContext()).onDropCompleted(view);
    }

    /** The topmost visible layout under the point (x, y in group); local gets the point in it. */
    private CellLayout findTarget(ViewGroup group, int x, int y) {
        // Children are scanned from last to first, so the topmost one drawn wins. The point is
        // moved into each child's coordinates, taking the group's scroll into account.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            int cx = x + group.getScrollX() - child.getLeft();
            int cy = y + group.getScrollY() - child.getTop();
            // An open folder is checked before the bounds test, so it takes the drag wherever the
            // finger is.
            if (child instanceof FolderLayout && ((FolderLayout) child).isOpen()) {
                // an open folder keeps the drag: its page under the finger takes it, above or
                // below the page too
                FolderLayout folder = (FolderLayout) child;
                // The page index is the scrolled x divided by the folder's width, and max(1, …)
                // avoids a division by zero before layout. With width 600, scrollX 600 and cx 100,
                // the index is 700 / 600 = 1. The next line clamps it to an existing page.
                int index = (cx + folder.getScrollX()) / Math.max(1, folder.getWidth());
                View page = folder.getPageAt(Math.max(0, Math.min(folder.getScreenCount() - 1, index)));
                local[0] = cx + folder.getScrollX() - page.getLeft();
                local[1] = cy + folder.getScrollY() - page.getTop();
                return (CellLayout) page;
            }
            // Hidden children, and children the point falls outside of, are skipped.
            if (child.getVisibility() != View.VISIBLE || cx < 0 || cy < 0 || cx >= child.getWidth()
                    || cy >= child.getHeight()) {
                continue;
            }
            if (child instanceof CellLayout) {
                local[0] = cx;
                local[1] = cy;
                return (CellLayout) child;
            }
            // Other groups, such as a pager, are searched the same way, and the first layout found
            // is returned.
            if (child instanceof ViewGroup) {
                CellLayout target = findTarget((ViewGroup) child, cx, cy);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }
}
