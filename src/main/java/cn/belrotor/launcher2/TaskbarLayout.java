package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import cn.belrotor.launcher2.util.LauncherUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * The task bar layout in the task view. This layout displays the
 * application items of the TaskScroller.
 */
public class TaskbarLayout extends CellLayout {
	/**
	 * Animation duration used for this class
	 */
	public final int animDuration = 300;

	private static final ItemTimeComparator comparator = new ItemTimeComparator();
	Handler handler = null;

	private Launcher launcher;

	/**
	 * Sorts the items in place with ItemTimeComparator.
	 */
	@SuppressWarnings("unchecked")
	private static void sortItems(ArrayList al) {
		Collections.sort(al, comparator);
	}

	private int pageCount = 1;

	private int columns;

	private BubbleTextView selectedView;

	public void setTaskScroller(View taskScroller) { 
		this.taskScroller = (TaskScroller) taskScroller;
	}

	private TaskScroller taskScroller;

	/**
	 * Height of the bar, which the task view slides the desktop up by, and of the task scroller
	 * that holds it; state is 1 while a closed icon scales out (IconRemoveListener), else 0.
	 */
	int barHeight;
	int totalHeight;
	int state;

	/**
	 * Constructor of this class
	 * 
	 * @param context
	 *            The context
	 * @param attrs
	 *            The attribute set
	 */
	public TaskbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TaskbarLayout(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		maxCellCount = 100;
		cellCount = 100;
		rowCount = 1;		
		
		columns = LauncherConfig.getInstance(context).taskbarItemsPerPage;
		
		// Set the handler
		handler = new TaskbarMessageHandler(this);
	}

	/**
	 * Set the launcher to trigger events related to launcher
	 * 
	 * @param launcher
	 *            The specific Launcher
	 */
	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Adds the specified child container
	 * 
	 * @param child
	 *            The view to add
	 * @param index
	 *            The zero-based index of the shortcut in the the container
	 * @param animate
	 *            Whether or not to run a reveal animation
	 */
	@Override
	public void addItemView(View child, int index, boolean animate) {
		super.addItemView(child, index, animate);
		child.setOnLongClickListener(launcher);
        child.setOnTouchListener(launcher);
	}

	/**
	 * Set the top offset of this layout
	 */
	void updateTopOffset() {
		// Heights strictly between 800 and 900 px get an extra downward shift; for example 850 px
		// gives (850-800)/10 = 5.
		int offset = 0;

		if (launcher != null) {
			DisplayMetrics dm = launcher.getResources().getDisplayMetrics();
			int height = dm.heightPixels;	

			if(height > 800 && height < 900){
				offset = (height - 800) / 10;
			}
		}

		// Places the cells at the bottom of the measured height, offset by the extra shift.
		topOffset = offset + (getMeasuredHeight() - cellHeight) / 1;
	}

	/**
	 * Set the configuration from the specified IconMetrics instance
 	 * @param config The icon configuration
	 */
	@Override
	void setConfig(IconMetrics config) {
		super.setConfig(config);

		// Set the metrics of the taskbar cells
		rowHeight = this.cellHeight + this.heightGap;
		// The icons' row with a gap above and below.
		barHeight = totalHeight = rowHeight + this.heightGap;

		// Launcher.taskbarColumns overrides the value read from LauncherConfig in init().
		columns = Launcher.taskbarColumns;

		// Update the preferred page
		setCellMetrics(columns * 1, columns, 1);

		updateLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Update the top offset
		updateTopOffset();

		updateLayout();
	}

	/**
	 * Lays out children in one row. Spare width is split into columns+1 equal insets, and the
	 * remainder is split into radius and yu. After each full page a jump of radius + yu + inset
	 * moves x to the next page.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		final int iconWidth = LauncherUtils.getIconWidth();

		int contentWidth = taskScroller.getWidth() - columns * iconWidth;
		int inset = contentWidth / (columns + 1);

		// Example: width 720, 4 icons of 96 px gives contentWidth 336 and inset 67. The remainder
		// 1 gives radius 0 and yu 1.
		int radius = contentWidth % (columns + 1) / 2;
		int yu = (contentWidth % (columns + 1)) - radius;

		int x = radius + inset + (iconWidth - cellWidth) / 2;
		int height = b - t;

		int childLeft;
		int childTop;

		for (int index = 0; index < childCount; ++index) {
			View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				int childHeight = child.getMeasuredHeight();
				int childWidth = child.getMeasuredWidth();

				// Each child is centred vertically; the shift by one is a halving.
				childTop = (height - childHeight) >> 1;
				childLeft = x;

				child.layout(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);

				x += (iconWidth + inset);

				if ((index + 1) % columns == 0) {
					x += radius + yu + inset;
				}
			}
		}
	}

	/**
	 * @return The launcher to trigger events related to launcher
	 */
	public Launcher getLauncher() {
		return launcher;
	}

	public int getBarHeight() {
		return barHeight;
	}

	boolean hasSelection() {
		return selectedView != null;
	}

	int getState() {
		return state;
	}

	/**
	 * The icons leave the bar, and their items forget them.
	 */
	void clearItems() {
		for (int i = 0; i < getChildCount(); i++) {
			((ItemInfo) getChildAt(i).getTag()).removeAttachedView(getChildAt(i));
		}
		removeAllViews();
		selectedView = null;
	}

	/**
	 * @return The page count of this taskbar
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @param size
	 *            The number of children
	 * @return The page count of children of the specified number
	 */
	public int pagesFor(int size) {
		// Ceiling division with a floor of one page. Sizes 0 and 5 both give 1 page with 5
		// columns, and 6 gives 2.
		int pages = 1;
		if (size % columns == 0) {
			pages = size / columns;
		} else {
			pages = (size / columns) + 1;
		}

		return pages >= 1 ? pages : 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// All touches are intercepted, so children never receive them directly; handleTouch
		// performs the hit testing.
		return true;
	}

	/**
	 * Animate the removal of the specified view
 	 * @param view The view to remove
	 */
	public void animateRemove(BubbleTextView view) {
		// Clear animation
		view.clearAnimation();

		view.setWillNotCacheDrawing(false);
		view.setDrawingCacheBackgroundColor(0x00000000);

		if (view instanceof BubbleTextView) {
			// Set the animation
			ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(animDuration);

			// Set the animation listener
			anim.setAnimationListener(new IconRemoveListener(this, view));

			view.prepareRemoveAnimation();

			// Start to animate
			view.startAnimation(anim);
		}
	}

	/**
	 * The task view is closed before the activity starts. startSelected does nothing in edit mode.
	 */
	public void openSelected() {
		if (selectedView != null) {
			launcher.closeTaskView();
			startSelected();
		}
	}

	/**
	 * Start the selected child view
 	 * @return true if success and false otherwise
	 */
	private boolean startSelected() {
		if (!Launcher.isTaskbarEditMode() && selectedView != null) {
			BubbleTextView appButton = selectedView;
			Object tag = appButton.getTag();
			Intent intent = ((ItemInfo) tag).getIntent();

			int[] pos = new int[2];
			appButton.getLocationOnScreen(pos);
			intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
					+ appButton.getWidth(), pos[1] + appButton.getHeight()));

			launcher.startActivitySafely(intent, tag);

			return true;
		}

		return false;
	}
	
	/**
	 * Load child items initial
	 */
	public void loadItems() {
		// A ConcurrentModificationException is swallowed, leaving the items added so far and the
		// old pageCount.
		try {
			
			ArrayList allApps = launcher.getModel().getTaskItems();
			sortItems(allApps);

			int size = 0;
			Iterator<ItemInfo> it = allApps.iterator();
			while (it.hasNext()) {
				AtomItemInfo info = (AtomItemInfo) it.next();
				View textView = launcher
						.createShortcut(R.layout.application, this, info);

				// Now add this item to the panel
				addItemView(textView, size, true);
				size++;

			}

			 // Update the page count
			 pageCount = pagesFor(size);

		} catch (ConcurrentModificationException exCME) {
			exCME.printStackTrace();
		}
	}

	/**
	 * Remove the selected button
	 * 
	 * @return true if success and false otherwise
	 */
	public boolean removeSelected() {
		// Removal only happens when the emblem of the selected item was pressed. It restarts the
		// app's package and resets its taskbar order before the icon animates away.
		boolean deleted = false;

		if (selectedView != null && selectedView.isEmblemPressed()) {
            
			AtomItemInfo info = (AtomItemInfo) selectedView.getTag();
            ComponentName cn = info.getIntent().getComponent();
           	if(cn != null && cn.getPackageName() != null){
        		PackageUtils.restartApp(launcher, cn.getPackageName());
        	}
			info.resetTaskbarOrder(launcher);

			animateRemove(selectedView);

			// Update the page count
			pageCount = pagesFor(getChildCount() - 1);

			deleted = true;
		}

		return deleted;
	}

	/**
	 * Begin to drag child: enter edit mode and hide the widget bar
	 */
	public void beginDragging() {
		if (selectedView != null) {
			startEditing();
			Launcher.setTaskbarEditMode(true);
			taskScroller.setWidgetbarVisiable(false);
		}
	}

	/**
	 * Called when dragging ends: show the widget bar again
	 */
	public void endDragging() {
		stopEditing();
		taskScroller.setWidgetbarVisiable(true);
	}

	/**
	 * Handle the touch event of this layout
	 * 
	 * @param x
	 *            The x
	 * @param y
	 *            The y
	 * @return true if success and false otherwise
	 */
	public boolean handleTouch(float x, float y) {
		boolean handled = false;
		BubbleTextView v = findChildAt(x, y);

		if (v != null) {
			if (!Launcher.isTaskbarEditMode()) {
				DragController dragController = DragController.getInstance();
				dragController.setHighlightedView(v);
			} else {
				if (v.hitEmblem(
						x - v.getLeft(), y - v.getTop())) {
					v.setEmblemLTAlpha(128);
					v.invalidate();
				}
			}
			handled = true;
		}

		return handled;
	}

	/**
	 * Find the child view at the specified location.
	 * @param x The x
	 * @param y The y
 	 * @return The child view if found and null otherwise
	 */
	public BubbleTextView findChildAt(float x, float y) {
		BubbleTextView v = null;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (x > child.getLeft() && x < child.getRight() && y > child.getTop()
					&& y < child.getBottom()
					&& child instanceof BubbleTextView) {
				v = (BubbleTextView) child;
				selectedView = v;
			}
		}

		return v;
	}

	/**
	 * Clear the selected view
	 */
	public void clearSelection() {
		if (selectedView != null) {
			selectedView.setEmblemLTAlpha(0xff);
			selectedView.invalidate();
			selectedView = null;
		}
	}
}
