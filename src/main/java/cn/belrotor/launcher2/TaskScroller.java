/*
 * A horizontally paged container: a widget bar sits one screen width left of page 0, and a
 * TaskbarLayout spans getPageCount screen widths. Touches are intercepted once horizontal drift
 * passes 20 px. The view follows the finger, then on release flings or snaps to a page through a
 * Scroller animation that computeScroll advances. Mode 2 shows the widget bar as page -1;
 * setMode(1) hides it and raises minPage to 0. It also forwards touch-down points to the taskbar
 * for selection, arms a long-press runnable, and turns short taps into openSelected or, in edit
 * mode, a delayed timer task.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.Timer;

/**
 * 清理页面View
 * 
 */
public class TaskScroller extends ViewGroup {

	TaskbarLayout taskbar;
	private LinearLayout widgetBar;
	/**
	 * Page index in screen widths, -1 for the widget bar. It is set as soon as scrollToPage starts
	 * an animation, before the animation ends.
	 */
	int currentPage;
	// 最小页
	private int minPage = -1;
	
	private final float shadowHeight = 10.0f;
	private final Paint shadowPaint = new Paint();
	private LinearGradient shadowGradient;
	
	private Scroller scroller = null;
	/**
	 * 0 means idle and 1 means dragging or catching a running animation. Only
	 * onInterceptTouchEvent reads it.
	 */
	private int touchState = 0;
	private float lastTouchX = 0;
	/** 点击速度追踪 */
	private VelocityTracker velocityTracker = null;
	/**
	 * Pixels per second, because velocity is computed with units of 1000 ms.
	 */
	public static int FLING_VELOCITY = 600;
	/**
	 * 2 shows and lays out the widget bar. setMode maps every other value to a hidden bar.
	 */
	private int mode = 2;
	
	private float downX;
	private float downY;
	
	/** 长按操作 */
	private long downTime = 0;
	private Runnable longPressRunnable;
	/**
	 * Reset on each down. It turns true once movement beyond 20 px cancels the pending long press,
	 * so the cancel is not repeated.
	 */
	private boolean longPressTriggered = false;

	/**
	 * 点火器界面的宽度
	 */
	private int screenWidth;

	/**
	 * 点火器内容的高度
	 */
	private int contentHeight;

	private int widgetMinHeight;
	
	public TaskScroller(Context context) {
		this(context, null);
	}
	
	public TaskScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 滚动器的初始化
		scroller = new Scroller(context);
		
		// taskbar
		taskbar = new TaskbarLayout(getContext());
		taskbar.setTaskScroller(this);
		
		widgetBar = new LinearLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(widgetBar, params);
		
		ViewGroup.LayoutParams taskbarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(taskbar, taskbarParams);
		
		initShadow();
		
		longPressRunnable = new LongPressRunnable(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The result of super is dropped and true returned, so this view keeps receiving the whole
		// gesture whatever its children report.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The height comes from taskbar.totalHeight, and the size in heightMeasureSpec is ignored;
		// only its mode is checked below.
		int heightSize = taskbar.totalHeight;

		screenWidth = widthSize;
		contentHeight = heightSize;
		if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("TaskScroller cannot have UNSPECIFIED dimensions");
		}
		
		LayoutParams params;
		int childWidthMeasureSpec;
		int childHeightMeasureSpec;
		int guideHeight;
		if (mode == 2) {
			params = widgetBar.getLayoutParams();
			params.width = widthSize;
			// Example: barHeight 100, widgetMinHeight 150 and total 120 give 120. With
			// widgetMinHeight 80 the height is 100.
			if (widgetMinHeight > taskbar.barHeight) {
			    params.height = Math.min(heightSize, widgetMinHeight);
			} else {
				params.height = taskbar.barHeight;
			}
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			widgetBar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

		// Taskbar
		params = taskbar.getLayoutParams();
		// One screen width per page, for example 3 pages at 480 px give 1440 px.
		params.width = taskbar.getPageCount() * widthSize;
		params.height = taskbar.barHeight;
		childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		taskbar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		guideHeight = heightSize;

		setMeasuredDimension(widthSize, guideHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mode == 2) {
			// Negative left edge, so the bar is visible only when scrolled to -screenWidth, which
			// is page -1.
			widgetBar.layout(-screenWidth, 0, 0, contentHeight);
		}

		taskbar.layout(0, 0, screenWidth * taskbar.getPageCount(), contentHeight);
	}
	
	/**
	 * 初始化阴影效果
	 */
	private void initShadow() {
		int x = this.getLeft();
		// A 10 px vertical fade from black to fully transparent. x is taken when init runs, before
		// any layout.
		shadowGradient = new LinearGradient(x, 0, x, shadowHeight, new int[]{Color.BLACK, 0}, new float[] { 0, 1 }, Shader.TileMode.REPEAT);
		shadowPaint.setShader(shadowGradient);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// 画点火器/清理页面上的阴影效果
		canvas.drawRect(screenWidth * (minPage - 1), 0, (taskbar.getPageCount() + 1)  * screenWidth, shadowHeight, shadowPaint);
		super.dispatchDraw(canvas);
	}
	
	public TaskbarLayout getTaskbar() {
		return taskbar;
	}

	public LinearLayout getWidgetBar() {
		return widgetBar;
	}

	public void setMode(int mode) {
		this.mode = mode;
		
		if (this.mode == 1) {
			setWidgetbarVisiable(false);
		} else {
			setWidgetbarVisiable(true);
		}
	}
	
	@Override
	public void computeScroll() {
		// Computes the current scrolling position for framework spring-style
		// nav
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		final int action = ev.getAction();
		// Once dragging, every move is taken from the children.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			intercept = true;
		} else {
			final float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				// A down during an unfinished animation is intercepted at once, so the user
				// catches the moving page.
				touchState = scroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(lastTouchX - x);
				if (xDiff > 20) {
					touchState = 1;
				}
				break;
			}
			intercept = touchState != 0;
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching an empty taskbar leaves edit mode.
			if (taskbar.getChildCount() == 0 && Launcher.isEditMode()) {
				Launcher.setEditMode(false);
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}	
			lastTouchX = x;
			downX = x;
			downY = y;
			
			if (currentPage >= 0) {
				if (!Launcher.isEditMode()) {
					longPressTriggered = false;
					postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				}
				downTime = System.currentTimeMillis();
				
				// Adds the scroll offset to turn view x into taskbar content x.
				taskbar.handleTouch(x + getScrollX(), y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger with no clamp. On release, scrollToPage clamps the result.
			scrollBy((int) (lastTouchX - x), 0);
			lastTouchX = x;

			if (currentPage >= 0 && !Launcher.isEditMode() && !longPressTriggered) {
				if (Math.abs(ev.getX() - downX) > 20 || Math.abs(ev.getY() - downY) > 20) {
					removeCallbacks(longPressRunnable);
					longPressTriggered = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which goes to the previous page.
			if (velocityX > FLING_VELOCITY) {
				scrollToPage(currentPage - 1);
			} else if (velocityX < -FLING_VELOCITY) {
				scrollToPage(currentPage + 1);
			} else {
				snapToNearestPage();
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = 0;
			
			// 短按视为点击
			if (currentPage >= 0 && System.currentTimeMillis() - downTime < 500) {
				if (Launcher.isEditMode()) {
					if (Math.abs(ev.getX() - downX) < 20 && Math.abs(ev.getY() - downY) < 20 && taskbar.hasSelection()
									&& taskbar.getState() == 0) {
						// Runs on a separate Timer thread 300 ms later, not on the UI thread.
						final Timer timer = new Timer();
						TapWaitTask task = new TapWaitTask(this, this, timer);
						ScrollTickTask task2 = new ScrollTickTask(this, task);
						timer.schedule(task2, 300L);
					}
				} else {
					if (Math.abs(ev.getX() - downX) < 20 && Math.abs(ev.getY() - downY) < 20) {
						taskbar.openSelected();
					}
				}
			}

			removeCallbacks(longPressRunnable);

			taskbar.clearSelection();
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;

			taskbar.clearSelection();
			break;
		}
		return true;
	}

	private void snapToNearestPage() {
		// Adds half a width to round to the nearest page. Integer division truncates toward zero,
		// so negative sums need one subtracted. Example, width 480: scrollX -300 gives -60, 0,
		// then -1; scrollX -200 gives 40, page 0.
		int whichPage = (getScrollX() + (getWidth() / 2)) / getWidth();
		if ((getScrollX() + (getWidth() / 2)) < 0) {
			whichPage = ((getScrollX() + (getWidth() / 2)) / getWidth()) - 1;
		}

		scrollToPage(whichPage);
	}
	
	private void scrollToPage(int whichPage) {
		// Clamped to minPage through pageCount-1. The duration is 2 ms per pixel, so a full 480 px
		// page takes 960 ms.
		whichPage = Math.max(minPage, Math.min(whichPage, taskbar.getPageCount() - 1));
		final int newX = whichPage * getWidth();
		final int delta = newX - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		currentPage = whichPage;
		invalidate();
	}
	
	public void scrollToCurrentPage() {
		// Jumps without animation, using DeviceMetrics.screenWidth rather than getWidth().
		scrollTo(currentPage * DeviceMetrics.screenWidth, 0);
	}
	
	public void setWidgetbarVisiable(boolean isVisiable) {
		if (isVisiable) {
			minPage = -1;
			widgetBar.setVisibility(View.VISIBLE);
		} else {
			// Pulls currentPage up from -1 but leaves the scroll position until the next scroll.
			minPage = 0;
			if (currentPage < minPage) {
				currentPage = minPage;
			}
			widgetBar.setVisibility(View.GONE);
		}
	}

	public void setWidgetMinHeight(int minHeight) {
		widgetMinHeight = minHeight;
	}
}
