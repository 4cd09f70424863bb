/*
 * Lays out its pages side by side, each as wide as the container, and moves between them by
 * horizontal scrolling. onInterceptTouchEvent decides when a horizontal drag starts, and
 * onTouchEvent then moves a target position, scrollPosX. Each frame, computeScroll eases the real
 * scroll offset toward that target, or follows the Scroller during a settle animation started by
 * scrollToScreen. When the animation ends, computeScroll works out the new current screen from the
 * scroll offset and reports it through onCurrentScreenChanged. Subclasses supply the pages and
 * limits through the abstract screen methods, and dispatchDraw draws only the one or two pages
 * that can be visible.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.Workspace;
import cn.belrotor.launcher2.util.HiddenApiHelper;

import mobi.ralvoto.launcher6i.R;

/**
 * 这是一个滚动的容器，内部可以放置多个屏幕
 * <p/>
 * 滚动位置通过{@link HiddenApiHelper}直接设置
 *
 */
public abstract class ScrollContainer extends ViewGroup {

    // 跟随滚动时的衰减时间常数
    private static final float flingDecay = (float) (0.016 / Math.log(0.75));

    private int defaultScreen = 0;  // 默认显示的屏幕

    /**
     * The lower clamp for every screen index chosen here and the left edge for drag scrolling; it
     * can be negative, and dispatchDraw then draws pages left of position 0.
     */
    private int minScreen = 0;      // 从哪个screen开始
    private int currentScreen = 0;
    /**
     * -1000 means no settle animation is pending; scrollToScreen sets a page, and computeScroll
     * puts -1000 back once the Scroller finishes.
     */
    private int targetScreen = -1000;

    // 内部用来存储当前最后一次touch事件的数据
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The offset the drag wants; computeScroll moves the actual offset toward it, while scrollTo
     * and the Scroller keep it in step otherwise.
     */
    private float scrollPosX;
    /**
     * Seconds, taken from System.nanoTime, at which scrollPosX was last set; computeScroll uses it
     * to size the easing step.
     */
    private float lastScrollTime;

    private int touchSlop;          // 如果move的距离小于这个值，就会认为不应该移动，touch事件不应该被拦截
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;

    private int touchState = 0; // 0= 静止，1= 滑动

    /**
     * True from a down event until the first move past touch slop, which cancels the current
     * page's pending long press once.
     */
    private boolean longPressPending = true;
    /**
     * -1 means no pointer is tracked; otherwise this is the id whose movement drives the drag.
     */
    private int activePointerId = -1;
    private ElasticInterpolator scrollInterpolator;
    private Scroller scroller;
    /**
     * Wall-clock time of the last screen-limit toast, so scrollRelativeTo shows that toast at most
     * once every 10000 ms.
     */
    private long lastToastTime = 0;

    //============================================================
    // 构造函数
    //============================================================
    public ScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 关闭触觉反馈
        this.setHapticFeedbackEnabled(false);

        init(context);
    }

    public ScrollContainer(Context context) {
        this(context, null);
    }

    public ScrollContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //============================================================
    // 滚动和系统event控制
    //============================================================

    private void init(Context context) {
        // 内部的滚动类设置，用来控制滚动的情况
        scrollInterpolator = new ElasticInterpolator();
        scroller = new Scroller(context, scrollInterpolator);
        currentScreen = defaultScreen;
        // The subclass hook runs here during construction, before any page has been added.
        onCurrentScreenChanged(currentScreen);

        // 取得相关的一些scroll设置的数据
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Each child is a page of the container's size, below its top padding. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored: with a 1080 by 1920 spec and 100 px of top padding, the
        // container is 1080 by 1920 and each page is exactly 1080 by 1820.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h - getPaddingTop(), MeasureSpec.EXACTLY));
        }
    }

    /** The pages stand side by side, the current one in view. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Page i starts at i times the width, so at width 1080 page 2 spans x 2160 to 3240; on
            // a size change the scroll offset is reset so the current page stays in view.
            getChildAt(i).layout(i * (r - l), getPaddingTop(), (i + 1) * (r - l), b - t);
        }
        if (changed) {
            scrollTo(getCurrentScreen() * (r - l), 0);
        }
    }

    /**
     * Keeps currentScreen on the same page when an earlier one is removed: with current 2,
     * removing page 1 makes it 1. Removing the current page moves to the one before it, and page 0
     * stays 0.
     */
    public void removeScreen(int index) {
        this.removeView(getScreenView(index));

        if (index <= this.currentScreen && this.currentScreen > 0) {
            this.currentScreen--;
        }

        this.onCurrentScreenChanged(currentScreen);
    }

    public void setMinScreen(int min) {
        this.minScreen = min;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Called before each settle animation, and at drag start with the two neighbours of the
     * current page.
     */
    protected void onScreenSwitching(int oldScreen, int newScreen) {
        // 什么都不需要做
    }

    /**
     * Only when there is more than one page, every CellLayout page other than the current one gets
     * cleanup(); this runs at the end of each gesture seen by onInterceptTouchEvent.
     */
    protected void cleanupInactiveScreens() {
        final int maxIndex = getScreenCount() - 1;

        if (maxIndex > 0) {
            for (int i = 0; i <= maxIndex; i++) {
                if (i != currentScreen) {
                    View view = getScreenView(i);
                    if (view instanceof CellLayout) {
                        ((CellLayout) view).cleanup();
                    }
                }
            }
        }
    }

    /**
     * Jumps with no animation: any running Scroller animation is dropped, the index is clamped
     * between minScreen and the last page, and the offset is set directly, which through scrollTo
     * also resets scrollPosX.
     */
    protected void snapToScreen(int whichScreen) {
        // 停止正在进行的滚动
        if (!scroller.isFinished()) scroller.abortAnimation();

        // 强制正确的screen，不允许出现错误的
        whichScreen = Math.max(minScreen, Math.min(whichScreen, getScreenCount() - 1));
        currentScreen = whichScreen;
        onCurrentScreenChanged(currentScreen);

        // 直接滚动到当前的位置
        scrollTo(currentScreen * getWidth(), 0);
        invalidate();
    }

    /**
     * Starts an animated settle onto the clamped page and returns that page, which becomes
     * currentScreen only when computeScroll sees the Scroller finish; at zero width it returns 0
     * before animating, with targetScreen already set.
     */
    public int scrollToScreen(int whichScreen, int velocity, boolean settle) {
        int newPosition;
        newPosition = Math.max(minScreen, Math.min(whichScreen, getScreenCount() - 1));

        onScreenSwitching(currentScreen, newPosition);

        targetScreen = newPosition;

        final int screenWidth = getWidth();
        if (screenWidth == 0) {
            return 0;
        }
        final int newX = newPosition * screenWidth;
        final int delta = newX - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // A settling fling passes its velocity to the interpolator; a plain move resets the
        // interpolator's tension instead.
        if (settle) {
            scrollInterpolator.setFlingVelocity(velocity);
        } else {
            scrollInterpolator.resetTension();
        }

        // Integer division counts whole page widths at 400 ms each, with a 200 ms floor: 1080 px
        // at width 1080 takes 400 ms, 2500 px takes 800 ms, and 500 px gives 0, which becomes 200.
        int duration = (Math.abs(delta) / screenWidth) * 400;
        if (duration < 200) {
            duration = 200;
        }
        awakenScrollBars(duration);
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();

        return newPosition;
    }

    @Override
    public void computeScroll() {

        // 动画是否完成
        if (scroller.computeScrollOffset()) {     // Keep on drawing until the animation has finished.
            // 取得即将设置的scroll的x坐标
            scrollPosX = scroller.getCurrX();

            // 保存现在的x位置
            HiddenApiHelper.setScrollX(this,(int) scrollPosX);
            // Recording the position and time lets a drag that starts during the animation ease
            // from where the animation left the view.
            lastScrollTime = System.nanoTime() / 1000000000.0f;

            // 设置y 轴
            HiddenApiHelper.setScrollY(this,scroller.getCurrY());

            // 唤起界面渲染
            postRedraw();

        } else if (targetScreen != -1000) {
            // After the animation ends, integer division of the final offset gives the page, which
            // is clamped and reported; targetScreen goes back to -1000 so this runs once per
            // animation.
            targetScreen = getScrollX() / getWidth();

            currentScreen = Math.max(minScreen, Math.min(targetScreen, getScreenCount() - 1));
            targetScreen = -1000;
            onCurrentScreenChanged(currentScreen);

        } else if (touchState == 1) {
            // 在未完成fling情况下，记录时间
            float now = System.nanoTime() / 1000000000.0f;

            // 计算距离上次fling发生的时间，并得到其中的衰减系数
            float timePassed = now - lastScrollTime;
            // flingDecay is negative, so the factor is 0.75 raised to the elapsed seconds divided
            // by 0.016: after 0.016 s it is 0.75, and the view covers 75 px of a 100 px gap;
            // longer gaps between frames give smaller factors.
            float fraction = (float) Math.exp(timePassed / flingDecay);
            // 取得现在的position
            final int scrollPosition = getScrollX();
            float position = scrollPosX - scrollPosition;
            final float newPosition = scrollPosition + fraction * position;

            HiddenApiHelper.setScrollX(this,(int) newPosition);

            // 剩余的距离是否达到可以触发重新绘制的地方了
            lastScrollTime = now;
            // Redraws are requested while more than one pixel separates the view from scrollPosX,
            // which repeats this easing frame by frame until the view settles.
            if (position > 1.0f || position < -1.0f) {
                postRedraw();
            }
        }
    }

    protected void postRedraw() {
        postInvalidate();
    }

    /**
     * Gets the gesture once onInterceptTouchEvent has claimed it or no child handled it; it always
     * returns true, so it keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 取得velocityTracker，如果为null的话就新建一个
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // 添加当前的touch event到事件队列中
        velocityTracker.addMovement(ev);

        // The action is masked so that pointer-indexed actions, such as a second finger lifting,
        // still match ACTION_POINTER_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = ev.getX();
                activePointerId = ev.getPointerId(0);
                // A down while touchState is already 1 (the pages were caught during an animation)
                // notifies the subclass about both neighbours of the current page.
                if (touchState == 1) onScreenSwitching(currentScreen - 1, currentScreen + 1);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    // Scroll to follow the motion event
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(activePointerIndex);
                    // deltaX is positive when the finger moves left, which pushes the view toward
                    // later pages.
                    final float deltaX = lastTouchX - x;

                    lastTouchX = x;
                    if (deltaX < 0) {
                        // availableToScroll is the room left before the minScreen edge. Inside
                        // that room the step is capped at the edge, and past it the view follows
                        // at half speed: with 40 px left, a 100 px pull moves 40 px, while at the
                        // edge a 100 px pull moves 50 px.
                        final float availableToScroll = minScreen * getWidth() - scrollPosX;

                        if (availableToScroll < 0) {
                            scrollPosX = scrollPosX + Math.max(availableToScroll, deltaX);
                            lastScrollTime = System.nanoTime() / 1000000000.0f;
                        } else {
                            scrollPosX = scrollPosX + Math.min(availableToScroll, deltaX) / 2;
                            lastScrollTime = System.nanoTime() / 1000000000.0f;
                        }
                    } else if (deltaX > 0) {
                        // The same rule applies at the right end, where the room is the distance
                        // from the view's right edge to the last page's right edge.
                        final float availableToScroll = getChildAt(getChildCount() - 1).getRight() -
                                scrollPosX - getWidth();

                        if (availableToScroll > 0) {
                            scrollPosX = scrollPosX + Math.min(availableToScroll, deltaX);
                            lastScrollTime = System.nanoTime() / 1000000000.0f;
                        } else {
                            scrollPosX = scrollPosX + Math.max(availableToScroll, deltaX) / 2;
                            lastScrollTime = System.nanoTime() / 1000000000.0f;
                        }
                    } else {
                        awakenScrollBars();
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clears bit 8 in Workspace.touchFlags, which onInterceptTouchEvent set on the
                // down event.
                Workspace.touchFlags &= ~8;
                if (touchState == 0) {
                    // A lift with no drag reports the last touch point to onScrollPositionChanged.
                    onScrollPositionChanged((int) lastTouchX, (int) lastTouchY);
                }
                if (touchState == 1) {
                    final VelocityTracker vt = velocityTracker;
                    // Velocity is in pixels per second, capped at the system's maximum fling
                    // velocity.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) vt.getXVelocity(activePointerId);
                    int screenWidth = getWidth();
                    int scrolledPos = getScrollX();
                    // 速度足够大时把最后一段移动也算进去
                    if (Math.abs(velocityX) > 80) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        if (pointerIndex != -1) {
                            final float x = ev.getX(pointerIndex);
                            scrolledPos = (int) (scrolledPos + (lastTouchX - x));
                        }
                    }


                    // At width 1080, an offset of 1500 gives page 1. With zero or negative
                    // velocity and a positive offset it becomes page 2, while a rightward fling
                    // keeps page 1; scrollToScreen clamps the result.
                    int whichScreen = scrolledPos / screenWidth;

                    if (velocityX > 0) {
                        if (getScrollX() < 0) whichScreen--;
                    } else {
                        if (getScrollX() > 0) whichScreen++;
                    }
                    scrollToScreen(whichScreen, velocityX, true);

                    // The tracker is released after a drag; after a lift with no drag it is kept
                    // for the next gesture.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                touchState = 0;
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
                Workspace.touchFlags &= ~8;
                touchState = 0;
                activePointerId = -1;
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a drag has begun, taking the rest of the gesture from the children;
        // until then it only watches.
        final int action = ev.getAction();

        // 如果正在移动的情况下
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) return true;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * Locally do absolute value. lastTouchX is set to the x value
                 * of the down event.
                 */
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // xDiff is absolute but yDiff is signed, so vertically only an upward finger
                // movement past the slop counts. Either direction cancels the long press, but only
                // horizontal movement starts a drag.
                final int xDiff = (int) Math.abs(x - lastTouchX);
                final int yDiff = (int) (lastTouchY - y);
                boolean xMoved = xDiff > touchSlop;
                boolean yMoved = yDiff > touchSlop;

                if (xMoved || yMoved) {
                    // A drag starts only when no Scroller animation is running; the touch anchor
                    // and scrollPosX are reset here so the first move in onTouchEvent starts from
                    // the current offset.
                    if (xMoved && isScrollerFinished()) {
                        touchState = 1; // Scroll

                        lastTouchX = x;
                        scrollPosX = getScrollX();
                        lastScrollTime = System.nanoTime() / 1000000000.0f;
                        onScreenSwitching(currentScreen - 1, currentScreen + 1);
                    }

                    if (longPressPending) {
                        longPressPending = false;
                        final View currentScreen = getScreenView(this.currentScreen);
                        if (currentScreen != null) currentScreen.cancelLongPress();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState != 1) {
                    // A gesture that ended without a drag reports its last recorded touch point to
                    // onScrollPositionChanged.
                    onScrollPositionChanged((int) lastTouchX, (int) lastTouchY);
                }
                cleanupInactiveScreens();
                touchState = 0;
                activePointerId = -1;
                longPressPending = false;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_DOWN: {
                // Sets bit 8 in Workspace.touchFlags for the gesture; ACTION_UP and ACTION_CANCEL
                // in onTouchEvent clear it.
                Workspace.touchFlags |= 8;
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember location of down touch
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                longPressPending = true;

                // A down during a running animation puts the container straight into the drag
                // state, so the touch catches the moving pages and is intercepted at once.
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return touchState != 0;
    }

    public void onPointerUp(MotionEvent ev) {
        // The index of the lifting pointer is packed into the action bits; shifting it out gives,
        // for example, 1 when the second finger lifts.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * With a negative offset, integer division truncates toward zero: at offset -500 and width
     * 1080 the pages drawn are -1 and 0, as far as those indexes lie between minScreen and the
     * page count.
     */
    protected void drawVisibleScreens(Canvas canvas, boolean drawCurrentOnly, long drawingTime) {
        final int childCount = getScreenCount();
        if (drawCurrentOnly) {
            if (currentScreen >= minScreen && currentScreen < childCount) {
                View v = getScreenView(currentScreen);
                drawChild(canvas, v, drawingTime);
            }
        } else {
            // Workspace wants to behave like a ViewGroup draw all its current children
            final int screenWidth = getWidth();
            final int scrollX = getScrollX();
            int startScreen = 0;
            int endScreen = 0;
            if (scrollX < 0) {
                endScreen = scrollX / screenWidth;
                startScreen = endScreen - 1;
            } else {
                startScreen = scrollX / screenWidth;
                endScreen = startScreen + 1;
            }
            if (startScreen >= minScreen && startScreen < childCount) {
                final View leftScreen = getScreenView(startScreen);
                drawChild(canvas, leftScreen, drawingTime);
            }
            if (endScreen >= minScreen && endScreen < childCount) {
                final View leftScreen = getScreenView(endScreen);
                drawChild(canvas, leftScreen, drawingTime);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Two pages are drawn while dragging or while a settle animation is pending; otherwise
        // only the current page is drawn.
        boolean mIsSwitchingState = (touchState == 1 || targetScreen != -1000);
        final long drawingTime = getDrawingTime();
        // Offsets left of zero, with pages below index 0, go through drawVisibleScreens, which
        // pairs pages -1 and 0 at offset -500, whereas the arithmetic below would give pages 0 and
        // 1.
        if (getScrollX() < 0 && minScreen < 0) {
            drawVisibleScreens(canvas, !mIsSwitchingState, drawingTime);
        } else {
            final int childCount = getScreenCount();
            if (!mIsSwitchingState) {
                if (currentScreen >= minScreen && currentScreen < childCount) {
                    View v = getScreenView(currentScreen);
                    drawChild(canvas, v, drawingTime);
                }
            } else {
                // Workspace wants to behave like a ViewGroup draw all its current children
                final int screenWidth = getWidth();
                // At offset 1620 and width 1080 the position is 1.5, so pages 1 and 2 are drawn;
                // at exactly 2160 only page 2 is drawn, because the right page is skipped when the
                // position is a whole number.
                final float scrollPos = (float) getScrollX() / screenWidth;
                final int leftScreen = (int) scrollPos;
                final int rightScreen = leftScreen + 1;
                if (leftScreen >= minScreen && leftScreen < childCount) {
                    final View leftScreenView = getScreenView(leftScreen);
                    drawChild(canvas, leftScreenView, drawingTime);
                }
                if (scrollPos >= minScreen && scrollPos != leftScreen
                        && rightScreen < childCount) {
                    final View rightScreenView = getScreenView(rightScreen);
                    drawChild(canvas, rightScreenView, drawingTime);
                }
            }
        }
    }

    public int getTouchState() {
        return touchState;
    }

    public boolean isLongPressPending() {
        return longPressPending;
    }

    public int getTargetScreen() {
        return targetScreen;
    }

    public boolean isScrollerFinished() {
        return scroller.isFinished();
    }

    /**
     * 相对于view滚动，参数为代表增加几个
     */
    public boolean scrollRelativeTo(View view, int i) {
        // A target at or past getScreenLimit shows the limit toast (at most once per 10000 ms) and
        // returns false; a view that is not a page, or a target below 0 or beyond the current page
        // count, also returns false, with no toast.
        int index = indexOfScreen(view);
        if (index < 0) {
            return false;
        }

        int target = index + i;

        // 数量超过，就进行提示
        if (target >= getScreenLimit()) {
            if (lastToastTime + 10000 < System.currentTimeMillis()) {
                lastToastTime = System.currentTimeMillis();
                Toast sorry = Toast.makeText(getContext(),
                        R.string.tips_max_screen_limit,
                        Toast.LENGTH_SHORT);
                sorry.setGravity(Gravity.CENTER, 0, 0);
                sorry.show();
            }

            return false;

        } else if (target < 0) {
            return false;
        }

        if (target < 0 || target >= getScreenCount()) {
            return false;
        }

        // Animates only when no animation is running and the same target is not already pending,
        // and returns true only in that case.
        if (this.scroller.isFinished()
                && (this.targetScreen == -1000 || this.targetScreen != target)) {
            scrollToScreen(target, 0, true);
            return true;
        }

        return false;
    }

    /**
     * Every direct scroll also resets scrollPosX and its time, so the drag easing in computeScroll
     * does not pull the view back toward an older target.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // 记录scrollPosX
        scrollPosX = x;
        lastScrollTime = System.nanoTime() / 1000000000.0f;
    }

    /**
     * A negative result means the view is not a page, and scrollRelativeTo then returns false.
     */
    public abstract int indexOfScreen(View view);

    protected abstract void onCurrentScreenChanged(int screen);

    /**
     * Called with the last touch point, truncated to int, when a gesture ends without a drag.
     */
    protected void onScrollPositionChanged(int lastTouchX, int lastTouchY) {
        // 什么都不需要做
    }

    //============================================================
    // Screen
    //============================================================

    /**
     * 取得一个screen的view，一定要实现
     *
     * @param index 指定的位置
     */
    public abstract View getScreenView(int index);

    /**
     * 屏幕的数量
     *
     * @return 返回屏幕的数量
     */
    public abstract int getScreenCount();

    /**
     * @return 屏幕数量的最大值
     */
    public abstract int getScreenLimit();
}
