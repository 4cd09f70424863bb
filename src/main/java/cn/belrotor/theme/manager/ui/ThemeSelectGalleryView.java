/*
 * Pages a row of child views like ThemePreviewGalleryView, but in two modes chosen by spacing.
 * With spacing -1, each page is a full view width with its child centered in it. With spacing 0 or
 * more, pages sit side by side with that gap between them, each page one child plus one gap wide,
 * so neighbours show on either side. In the fixed-gap mode every resting scroll position is
 * shifted left by getCenterOffset to put the current page in the middle, and snapToPage, onFling
 * and clampScroll all add that shift to their targets. Dragging also tracks currentPage, and
 * drawOffset keeps the bottom dots fixed while computeScroll replays Scroller animations.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.belrotor.theme.manager.ManagerColors;

/**
 * <p>
 * Custom paging gallery. This will show multiple preview images with
 * ability to swipe left and right; with a fixed spacing the pages are
 * centered. Shows pager indicator at base to show current page.
 * </p>
 **/
public class ThemeSelectGalleryView extends ViewGroup implements GestureDetector.OnGestureListener {

    private Paint paint;
    private int dotRadius;
    private int inactiveDotColor;
    private int activeDotColor;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Gap above and below the pages; the dot strip lies below the lower gap.
     */
    private int verticalSpacing;
    private float aspect;
    private int pageHeight;
    private int pageWidth;
    private int currentPage;
    private int pageCount;
    private int drawOffset;
    private int scrollX;
    private int maxScrollX;
    private int leftOverscroll;
    private int rightOverscroll;
    /**
     * Gap between pages in the fixed-gap mode; a negative value, -1 by default, selects the
     * full-width mode.
     */
    private int spacing;

    public ThemeSelectGalleryView(Context context) {
        super(context);
        initView(context);
    }

    public ThemeSelectGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThemeSelectGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setSpacingVertical(int spacing) {
        verticalSpacing = spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setAspect(int percentage) {
        aspect = percentage / 100.0f;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * In the fixed-gap mode the width passed in is replaced by one page plus one gap. Height 500,
     * verticalSpacing 10 and strip 40 leave a content height of 440; times 0.75 that is 330, and
     * adding spacing 20 gives a pageWidth of 350. The view then jumps to page 0 with scrollX at
     * minus the center offset.
     */
    public void resetPageWidth(int width) {
        if(spacing >= 0) {
            width = (int)(spacing + (getContentHeight()) * aspect);
        }
        setPageWidth(width);
        scrollX = 0;
        scrollX -= getCenterOffset();
        currentPage = 0;
        drawOffset = 0;
        scrollTo(scrollX, 0);
    }

    public void resetScroll() {
        resetPageWidth(getWidth());
    }

    private void initView(Context context) {
        Resources res = getResources();
        verticalSpacing = 10;
        spacing = -1;
        aspect = 0.75f;
        pageHeight = 40;
        pageCount = 0;
        currentPage = 0;
        drawOffset = 0;
        inactiveDotColor = res.getColor(ManagerColors.previewImage);
        activeDotColor = res.getColor(ManagerColors.applyButton);
        dotRadius = 0;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(this);
    }

    // Scroll offset that centers a page when a fixed spacing is set.
    private int getCenterOffset() {
        int centerOffset = 0;
        if(spacing >= 0) {
            int width =  (int)(spacing*2 + (getContentHeight()) * aspect);
            // Centers a page with a gap on each side. With a 480-wide view, spacing 20 and page
            // width 330, width is 370 and the offset is (480 - 370) / 2 + 20 = 75, so page 0 at 0
            // to 330 shows at 75 to 405, centered on 240.
            centerOffset = (getWidth() - width)/2 + spacing;
        }
        return centerOffset;
    }

    private int getContentHeight() {
        // Height left for pages after both vertical gaps and the dot strip, taken from the current
        // view height.
        return getHeight() - verticalSpacing*2 - pageHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        if (wMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("ThemePreviewGallery cannot have UNSPECIFIED dimensions");
        }

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            // Pages fill the content height and take width = height * aspect; a height of 440
            // gives a width of 330 at aspect 0.75.
            lp.height = hSize - verticalSpacing*2 - pageHeight;
            lp.width = (int) ((lp.height) * aspect);

            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        final int height = b - t - verticalSpacing*2 - pageHeight;
        // Margin for the full-width mode; the next two lines swap in the page width and the
        // configured gap when the gap is fixed.
        int spacing = (int) ((width - height * aspect) / 2.0f);

        width = (this.spacing >= 0)?(int)(height * aspect):width;
        spacing = (this.spacing >= 0)?this.spacing:spacing;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (this.spacing >= 0) {
                // Fixed-gap mode: page i starts at (gap + page width) * i, which is 0, 350 and 700
                // for gap 20 and width 330, matching the pageWidth set in resetPageWidth.
                child.layout((spacing + width)*i, verticalSpacing,
                        (spacing + width)*i + width,
                        b - t - verticalSpacing - pageHeight);
            } else {
                // Full-width mode: page i fills slot i of the view width, less the margin on each
                // side.
                child.layout(spacing + width*i, verticalSpacing, (i + 1)*width - spacing, b - t - pageHeight);
            }
        }

        if (maxScrollX == 0) {
            // Paging not set up yet (or a single page): compute it from the
            // current width.
            resetScroll();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Same dot geometry as ThemePreviewGalleryView: the row is (2n + 1) diameters wide, and
        // dot i is centered at left + diameter + 2 * diameter * i.
        final int dotDiameter = 2*dotRadius;
        final int spaceSize = 2*dotDiameter;
        final int totalSpace = dotDiameter * (pageCount * 2 + 1);
        final int left = (getWidth() - totalSpace)/2;
        final int top = (getHeight() - pageHeight) + pageHeight/2;

        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                paint.setColor(activeDotColor);
            } else {
                paint.setColor(inactiveDotColor);
            }

            // Adding drawOffset cancels the scroll translation of the canvas.
            canvas.drawCircle(drawOffset+left+dotDiameter+(spaceSize*i), top, dotRadius, paint);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the animation and asks for the next frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            drawOffset = scroller.getCurrX();
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // Snaps only when the detector reports the release as unhandled; an accepted fling has
            // already started its own animation, and that animation is not replaced.
            if (!ret) {
                snapToPage();
            }
            break;
        }

        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A positive distanceX means the finger moved left. Moves of one pixel or less are
        // ignored, and a move past either overscroll bound is dropped whole.
        if (distanceX > 1) {
            // Stay within the right overscroll bound.
            if (maxScrollX >= 0 &&
                    scrollX + distanceX <= maxScrollX + rightOverscroll) {
                scrollX = (int) (scrollX + distanceX);
            }
        } else if (distanceX < -1) {
            // Stay within the left overscroll bound.
            if (scrollX + distanceX >= leftOverscroll) {
                scrollX = (int) (scrollX + distanceX);
            }
        }

        // The current dot follows the drag in whole pages: scrollX 500 with pageWidth 350 gives
        // page 1, and any position at or left of 0 is page 0.
        if (scrollX <= 0) {
            currentPage = 0;
        } else {
            currentPage = scrollX / pageWidth;
        }

        drawOffset = scrollX;
        scrollTo(scrollX, 0);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = false;
        long time = e1.getEventTime();

        // Takes only flings under 300 ms that start past the first page; any other fling returns
        // false, so onTouchEvent snaps instead.
        if (e2.getEventTime() - time < 300 && scrollX > pageWidth) {
            int scroll = scrollX;
            while (scroll >= pageWidth) {
                scroll -= pageWidth;
            }

            // A leftward fling moves the target one page on.
            if (scrollX <= maxScrollX && velocityX < 0) {
                // Advance to the next page.
                scroll -= pageWidth;
            }

            // Traced with pageWidth 350 and center offset 75: scrollX 400 leaves 50, and a
            // leftward fling makes it -300. Adding the offset gives -225, so the animation ends at
            // 625, which is page 2 at 700 shifted by 75.
            scroll += getCenterOffset();

            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, -scroll, 0, 500);
            invalidate();

            scrollX -= scroll;
            ret = true;
        }

        return ret;
    }

    /**
     * Any width is stored, but the paging values are recomputed only for a positive one.
     */
    private void setPageWidth(int width) {
        pageWidth = width;
        if(pageWidth > 0) {
            currentPage = 0;
            pageCount = getChildCount();
            maxScrollX = (getChildCount() - 1)*pageWidth;

            // Allow overscrolling by half a page at each edge.
            leftOverscroll = (0 - pageWidth)/2;
            rightOverscroll = pageWidth/2;
        }
    }

    /**
     * Rounds to the nearer page boundary as the full-width gallery does, then adds the center
     * offset. With pageWidth 350, offset 75 and scrollX 400, 50 remains, the page is 1, and the
     * view settles at 275, which is 350 - 75.
     */
    private void snapToPage() {
        if (!clampScroll()) {
            int offset = scrollX;
            while (offset >= pageWidth) {
                offset -= pageWidth;
            }

            if (offset > pageWidth/2) {
                offset -= pageWidth;
            }

            int page = (scrollX + (-offset));
            if (page <= 0) {
                currentPage = 0;
            } else {
                currentPage = page / pageWidth;
            }

            offset += getCenterOffset();

            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, -offset, 0, 500);
            invalidate();

            scrollX -= offset;
        }
    }

    /**
     * When scrollX is beyond maxScrollX or below 0, springs back to the centered position of the
     * last or first page, with the center offset subtracted in both cases. Returns true when it
     * did so.
     */
    private boolean clampScroll() {
        boolean ret = false;
        if (scrollX > maxScrollX) {
            // Need to snap back if overscroll
            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, (maxScrollX - scrollX - getCenterOffset()), 0, 500);
            invalidate();

            scrollX = maxScrollX;
            scrollX -= getCenterOffset();
            ret = true;

        } else if (scrollX < 0) {
            // Also snap back left if it's overscrolling
            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, (-scrollX - getCenterOffset()), 0, 500);
            invalidate();

            scrollX = 0;
            scrollX -= getCenterOffset();
            ret = true;

        }
        return ret;
    }
}
