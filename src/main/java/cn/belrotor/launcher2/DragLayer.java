/*
 * Frame layout that hosts the floating drag image and animates drags. It registers itself with the
 * shared DragController when built. Layout centres the drag image on the controller's offset, and
 * touch interception records the press point and calls cancelDrag on release or after a move of 20
 * px. The animation objects are built once and reused: each call resets their durations and wraps
 * them in a new AnimationSet kept in animationSet.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {

    private final int[] location = new int[2];

    DragController dragController;

    private int downX, downY;

    public Context context;

    private AlphaAnimation dragStartAlpha;

    private AlphaAnimation dropAlpha;

    private ScaleAnimation dragStartScale;

    private ScaleAnimation dropScale;

    private ScaleAnimation shrinkScale;

    private ScaleAnimation dockDropScale;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dragController = DragController.getInstance();
        this.dragController.setDragLayer(this);
        this.context = context;

        initAnimations();
    }

    private boolean touchBlocked = false;

    private void initAnimations() {
        // All scales pivot on the view centre. Drag start grows from 0.9 to 1.1 while fading to
        // 0.8 alpha, and the drop reverses both. The shrink scale goes from 1.0 to 0.9, and a dock
        // drop shrinks to a quarter.
        dragStartScale = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        dragStartAlpha = new AlphaAnimation(1.0f, 0.8f);
        dragStartScale.setInterpolator(new AccelerateInterpolator());
        dragStartAlpha.setInterpolator(new AccelerateInterpolator());

        dropAlpha = new AlphaAnimation(0.8f, 1.0f);

        dropScale = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkScale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        dockDropScale = new ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        DragViewState d = dragController.getDragState();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The drag image gets a box of its scaled size centred on the offset; an offset of
            // (300, 400) with 100 by 80 gives (250, 360) to (350, 440).
            if (d.dragImageView == child) {
                Point offset = d.getOffset();
                int width = d.getScaledWidth();
                int height = d.getScaledHeight();
                child.layout(offset.x - width / 2, offset.y - height / 2, offset.x + width / 2,
                        offset.y + height / 2);
            } else {
                super.onLayout(changed, l, t, r, b);
            }
        }
        
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returns false, so touches still reach children and this method only observes
        // them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DragViewState state = dragController.getDragState();
                // The press point becomes the drag offset and the origin for the move test, but
                // only while no drag image exists.
                if (null == state.dragImageView) {
                    state.setOffset((int) ev.getX(), (int) ev.getY());
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                dragController.cancelDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving 20 px or more on either axis from the press point calls cancelDrag; from
                // (100, 100) to (115, 121) it does.
                if (Math.abs(ev.getX() - downX) >= 20 || Math.abs(ev.getY() - downY) >= 20) {
                    dragController.cancelDrag();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private AnimationSet animationSet;

    public void startDragAnimation(View view) {
        // A 100 ms grow-and-fade whose end state is kept by fill-after. The view is brought to
        // front so it draws above its siblings.
        animationSet = new AnimationSet(false);
        animationSet.setDuration(100);
        animationSet.setFillAfter(true);
        dragStartAlpha.setDuration(100);
        dragStartAlpha.setFillAfter(true);
        animationSet.addAnimation(dragStartAlpha);
        dragStartScale.setDuration(100);
        dragStartScale.setFillAfter(true);
        animationSet.addAnimation(dragStartScale);
        view.startAnimation(animationSet);
        view.bringToFront();
    }

    public void animateView(View view, int duration, boolean animateIn) {
        // Both branches fade with the drag-start alpha. Only animating in uses the growing scale;
        // otherwise the view shrinks to 0.9.
        if (animateIn) {
            animationSet = new AnimationSet(false);
            animationSet.setDuration(duration);
            animationSet.setFillAfter(true);
            dragStartAlpha.setDuration(duration);
            dragStartAlpha.setFillAfter(true);
            animationSet.addAnimation(dragStartAlpha);
            dragStartScale.setDuration(duration);
            dragStartScale.setFillAfter(true);
            animationSet.addAnimation(dragStartScale);
            view.startAnimation(animationSet);
        } else {
            animationSet = new AnimationSet(false);
            animationSet.setDuration(duration);
            animationSet.setFillAfter(true);
            dragStartAlpha.setDuration(duration);
            dragStartAlpha.setFillAfter(true);
            animationSet.addAnimation(dragStartAlpha);

            shrinkScale.setDuration(duration);
            shrinkScale.setFillAfter(true);
            animationSet.addAnimation(shrinkScale);
            view.startAnimation(animationSet);
        }
    }

    public AnimationSet animateDrop(View view, DropTarget target, int x, int y) {
        DragViewState d = dragController.getDragState();
        final View dragLayout = d.dragImageView;

        // Without a drag image nothing animates and null is returned.
        if (dragLayout == null) {
            return null;
        }

        animationSet = new AnimationSet(false);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);

        final Point offset = d.getOffset();
        // The target's rectangle picks the case. Null gives a zero-length set, so the image ends
        // at once. A right edge of 0 places the rect at the current offset, a right edge of -1
        // means the dock, and any other rect is converted into this layer's coordinates.
        final Rect rect = target.computeDropRect(target, view, x, y, true);

        if (rect != null) {
            if (rect.right == 0) {
                rect.set(offset.x, offset.y, offset.x + dragLayout.getWidth(), offset.y
                        + dragLayout.getHeight());
            }
            // right == -1 marks a drop onto the dock
            else if (rect.right == -1) {
                // This simplifies to rect.left minus half the view width; a left of 50 with a 96
                // px view gives 2. Right and bottom stay -1, so the check below picks the quarter
                // scale.
                rect.set(offset.x - view.getWidth() / 2 - (offset.x - rect.left), offset.y - view.getHeight() / 2
                        - (offset.y - rect.top), -1, -1);
            } else {
                this.location[0] = rect.left;
                this.location[1] = rect.top;
                this.dragController.toLocalCoords((View) target, this.location);
                rect.left = this.location[0];
                rect.top = this.location[1];
            }

            if (rect.right != -1) {
                dropScale.setDuration(300);
                dropScale.setFillAfter(true);
                animationSet.addAnimation(dropScale);
            } else {
                dockDropScale.setDuration(300);
                dockDropScale.setFillAfter(true);
                animationSet.addAnimation(dockDropScale);
            }
            dropAlpha.setDuration(300);
            dropAlpha.setFillAfter(true);
            animationSet.addAnimation(dropAlpha);
            // The translation deltas are the gap between the drag image's top-left corner (offset
            // minus half the view size) and the rect's corner.
            DragTranslateAnimation da = new DragTranslateAnimation(this, dragLayout,
                    0, offset.x - view.getWidth() / 2 - rect.left,
                    0, offset.y - view.getHeight() / 2 - rect.top);
            da.setDuration(300);
            da.setFillAfter(true);
            animationSet.addAnimation(da);

            dragLayout.startAnimation(animationSet);
        } else {
            animationSet.setDuration(0);
            dragLayout.startAnimation(animationSet);
        }
        return animationSet;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touchBlocked is set, every touch is dropped before it reaches the children.
        if (touchBlocked) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
