package cn.belrotor.launcher2;

import android.graphics.Bitmap;

/**
 * The drag state the layouts share. Starting and moving a drag comes with the drag issue; here
 * the image shown under the finger and the highlighted (pressed) icon.
 */
public class DragController {
    private static final DragController instance = new DragController();

    boolean dragActive;
    Bitmap dragImage;
    private BubbleTextView highlightedView;

    public static DragController getInstance() {
        return instance;
    }

    /** Swaps the dragged image, e.g. for the folder icon a hovered icon would make. */
    void updateDragImage(Bitmap image) {
        dragImage = image;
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
}
