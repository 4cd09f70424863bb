/*
 * Pages a row of child views horizontally, one full view width per page, and draws a row of dots
 * in a strip at the bottom to mark the current page. Children are measured to fill the height
 * above that strip at a fixed aspect ratio, and onLayout centers each one in its page slot. Drags
 * from the gesture detector move a private scrollX within half-page overscroll bounds. On release,
 * snapToPage either springs back from an overscroll or animates to the nearest page through the
 * Scroller, and computeScroll replays that animation frame by frame. drawOffset follows the scroll
 * position so the dots stay fixed on screen while the content moves.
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

import cn.belrotor.theme.manager.DimenRes;
import cn.belrotor.theme.manager.ManagerColors;

/**
 * <p>
 * Custom preview gallery. This will show multiple preview images for a
 * given theme with ability to swipe left and right. Shows pager indicator
 * at base to show current page.
 * </p>
 **/
public class ThemePreviewGalleryView extends ViewGroup implements GestureDetector.OnGestureListener {

    private Paint paint;
    private int dotRadius;
    private int inactiveDotColor;
    private int activeDotColor;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Gap in pixels above the pages.
     */
    private int paddingTop;
    /**
     * Page width divided by page height.
     */
    private float aspect;
    /**
     * Height of the bottom strip that holds the page dots; pages are measured to stop above it.
     */
    private int pageHeight;
    private int pageWidth;
    private int currentPage;
    private int pageCount;
    /**
     * Added to every dot position and kept equal to the current scroll, so the dots, drawn on the
     * scrolled canvas, stay in place on screen.
     */
    private int drawOffset;
    /**
     * Scroll position the gesture code works with. During an animation it already holds the end
     * point while the Scroller moves the real scroll toward it.
     */
    private int scrollX;
    /**
     * Scroll position of the last page, (children - 1) * pageWidth; it is 0 with one child or
     * none, which also makes onLayout recompute paging.
     */
    private int maxScrollX;
    private int leftOverscroll;
    private int rightOverscroll;

    public ThemePreviewGalleryView(Context context) {
        super(context);
        initView(context);
    }

    public ThemePreviewGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThemePreviewGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setAspect(int percentage) {
        // A percentage of 75 gives an aspect of 0.75.
        this.aspect = percentage / 100.0f;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * Jumps without animation to the second page when there are at least two pages, since only
     * then is maxScrollX >= pageWidth; otherwise it jumps to the first page. A width of 0 or less
     * leaves the old paging values in place before this choice is made.
     */
    public void resetPageWidth(int width) {
        setPageWidth(width);
        if (maxScrollX >= pageWidth) {
            scrollX = pageWidth;
            currentPage = 1;
            drawOffset = pageWidth;
            scrollTo(pageWidth, 0);
        } else {
            scrollX = 0;
            currentPage = 0;
            drawOffset = 0;
            scrollTo(0, 0);
        }
    }

    /**
     * Same as resetPageWidth, but takes the width from the view itself, so it needs a finished
     * layout; before that getWidth() is 0 and setPageWidth ignores it.
     */
    public void resetScroll() {
        setPageWidth(getWidth());
        if (maxScrollX >= pageWidth) {
            scrollX = pageWidth;
            currentPage = 1;
            drawOffset = pageWidth;
            scrollTo(pageWidth, 0);
        } else {
            scrollX = 0;
            currentPage = 0;
            drawOffset = 0;
            scrollTo(0, 0);
        }
    }

    /**
     * Sets defaults that the setters may later override, and reads the dot colors and dot radius
     * from resources.
     */
    private void initView(Context context) {
        Resources res = getResources();
        paddingTop = 10;
        aspect = 0.75f;
        pageHeight = 40;
        pageCount = 0;
        currentPage = 0;
        drawOffset = 0;
        inactiveDotColor = res.getColor(ManagerColors.previewImage);
        activeDotColor = res.getColor(ManagerColors.applyButton);
        dotRadius = res.getDimensionPixelSize(DimenRes.dotRadius);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        scroller = new Scroller(context);
        // The detector reports back to this view's OnGestureListener methods, which drive all
        // scrolling.
        gestureDetector = new GestureDetector(this);
        // A view group without a background skips onDraw, which draws the page dots.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Sizes below are derived from the spec sizes, so an UNSPECIFIED spec, whose size sets no
        // bound, is rejected.
        if (wMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("ThemePreviewGallery cannot have UNSPECIFIED dimensions");
        }

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            // Each child fills the height left after the top padding and the dot strip, and its
            // width is the full measured height times aspect. For example, height 500, padding 10,
            // strip 40 and aspect 0.75 give a child 450 high and 375 wide.
            lp.height = hSize - paddingTop - pageHeight;
            lp.width = (int) ((hSize) * aspect);

            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        // Side margin that centers a page in its view-wide slot. A view 480 wide and 500 high with
        // padding 10 and strip 40 gives (480 - 450 * 0.75) / 2 = 71, so page 0 spans 71 to 409.
        final int spacing = (int) ((r - l - (b - t - paddingTop - pageHeight) * aspect) / 2.0f);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // Page i spans one full view width starting at width*i, in this view's own
            // coordinates, inset by the margin on both sides.
            child.layout(spacing + width*i, paddingTop, (i + 1)*width - spacing, b - t - pageHeight);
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

        // Dots sit in diameter-wide cells that alternate dot and gap: for n pages the row is (2n +
        // 1) diameters wide, and dot i is centered at left + diameter + 2 * diameter * i. With
        // radius 4, 3 pages and width 480, left is 212 and the centers are 220, 236 and 252.
        final int dotDiameter = 2*dotRadius;
        final int spaceSize = 2*dotDiameter;
        final int totalSpace = dotDiameter * (pageCount * 2 + 1);
        final int left = (getWidth() - totalSpace)/2;
        // Vertical center of the dot strip at the bottom of the view.
        final int top = (getHeight() - pageHeight) + pageHeight/2;

        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                paint.setColor(activeDotColor);
            } else {
                paint.setColor(inactiveDotColor);
            }

            // Adding drawOffset cancels the canvas translation caused by the scroll.
            canvas.drawCircle(drawOffset + left + dotDiameter + (spaceSize*i), top, dotRadius, paint);
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller animation runs, moves the view to its current position and asks for
        // another frame; once the animation ends, computeScrollOffset returns false and the frames
        // stop.
        if (scroller.computeScrollOffset()) {
            drawOffset = scroller.getCurrX();
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so a fling is handled before the release snap below.
        boolean ret = gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // Every release snaps, whether or not the detector used the event.
            snapToPage();
            break;
        }

        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event makes the view receive the rest of the gesture.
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
        // distanceX is the finger movement reversed: it is positive when the finger moves left,
        // which scrolls toward later pages. Moves of one pixel or less are ignored, and a move
        // that would cross an overscroll bound is dropped whole rather than clamped. With
        // pageWidth 480 and three pages, scrollX stays between -240 and 1200.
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

        if (e2.getEventTime() - time < 300 && scrollX > pageWidth) {
            int scroll = scrollX;
            // scroll becomes the distance past the last page boundary; scrollX 600 with pageWidth
            // 480 gives 120.
            while (scroll >= pageWidth) {
                scroll -= pageWidth;
            }

            // A leftward finger fling (negative velocity) targets the next page instead: 120 - 480
            // = -360, so the animation ends at 960 rather than 480.
            if (scrollX <= maxScrollX && velocityX < 0) {
                // Advance to the next page.
                scroll -= pageWidth;
            }

            drawOffset = scrollX;
            // Animates by -scroll over 500 ms; scrollX is set to the end point at once while
            // computeScroll moves the view.
            scroller.startScroll(scrollX, 0, -scroll, 0, 500);
            invalidate();

            scrollX -= scroll;
            ret = true;
        }

        return ret;
    }

    /**
     * A width of 0 or less changes nothing. For example, 3 children at width 480 give maxScrollX
     * 960 and overscroll bounds of -240 and 240.
     */
    private void setPageWidth(int width) {
        if(width > 0) {
            pageWidth = width;
            currentPage = 0;
            pageCount = getChildCount();
            maxScrollX = (getChildCount() - 1)*pageWidth;

            // Allow overscrolling by half a page at each edge.
            leftOverscroll = (0 - pageWidth)/2;
            rightOverscroll = pageWidth/2;
        }
    }

    /**
     * Runs only when clampScroll found no overscroll, so scrollX is between 0 and maxScrollX here.
     * The distance past the last boundary is rounded to the nearer page. With pageWidth 480,
     * scrollX 700 leaves offset 220 and settles on 480 (page 1); scrollX 750 leaves 270, which
     * exceeds 240, becomes -210 and settles on 960 (page 2).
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

            // page is the scroll position the view settles on; dividing it by pageWidth gives the
            // page index.
            int page = (scrollX + (-offset));
            if (page <= 0) {
                currentPage = 0;
            } else {
                currentPage = page / pageWidth;
            }

            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, -offset, 0, 500);
            invalidate();

            scrollX -= offset;
        }
    }

    /**
     * Returns true when scrollX was outside 0 to maxScrollX and a spring-back animation was
     * started, so snapToPage skips its own rounding.
     */
    private boolean clampScroll() {
        boolean ret = false;
        if (scrollX > maxScrollX) {
            // Need to snap back if overscroll
            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, (maxScrollX - scrollX), 0, 500);
            invalidate();

            scrollX = maxScrollX;
            currentPage = pageCount - 1;
            ret = true;

        } else if (scrollX < 0) {
            // Also snap back left if it's overscrolling
            drawOffset = scrollX;
            scroller.startScroll(scrollX, 0, -scrollX, 0, 500);
            invalidate();

            scrollX = 0;
            currentPage = 0;
            ret = true;

        }
        return ret;
    }
}
