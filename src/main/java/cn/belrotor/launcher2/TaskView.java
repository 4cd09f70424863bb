/*
 * Shows the task switcher overlay. show stores a background bitmap plus the desktop and toolbar
 * layouts, which dispatchDraw paints itself shifted up by slideOffset above a tiled taskbar row,
 * while the snapshot image slides up and fades to half opacity. hide runs the reverse animations
 * with listeners attached, or posts the end action at once if show never ran. recycle drops the
 * drawn layouts and recycles the background bitmap, so that bitmap belongs to this view once
 * passed to show. updateWidget fills the widget bar from preferences with either a hosted app
 * widget or a switch bar, and picks the scroller mode.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.ralvoto.launcher6i.R;

public class TaskView extends FrameLayout {
	
	private LinearLayout container;

	ImageView desktopSnapShot;

	TaskbarLayout taskbar;
	
	private TaskScroller taskScroller;

	/**
	 * Reused by dispatchDraw to read the canvas clip, so drawing a frame allocates no Rect.
	 */
	private final Rect clipBounds = new Rect();
	
	private Bitmap tileBitmap;

	private Bitmap backgroundBitmap;

	private Drawable background;

	private DesktopLayout desktop;

	private ToolbarLayout toolbar;

	private FadeSlideAnimation animation;

	/**
	 * Non-null while a hide is pending; hide ignores further calls until recycle clears it.
	 */
	Runnable endAction;

	/**
	 * Pixels by which dispatchDraw shifts the desktop image upward; show resets it to 0.
	 */
	int slideOffset;

	/**
	 * Passed to the desktop and toolbar drawWithOffset calls; show resets it to 0.
	 */
	int drawOffset;

	private int widgetId = 0;

	private boolean widgetShown = false;

	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the other methods, because taskScroller, taskbar and the widget container
	 * all come from here, and the scroller supplies the last two.
	 */
	public void bindViews(ViewGroup container) {
		desktopSnapShot = (ImageView) container
				.findViewById(R.id.desktopSnapShot);
		
		taskScroller = (TaskScroller) container.findViewById(R.id.taskScroller);
		taskbar = taskScroller.getTaskbar();
		this.container = taskScroller.getWidgetBar();
	}

	/**
	 * With the switch on, a stored id equal to the hosted one only sets mode 2. A new id is hosted
	 * if the manager still knows it; otherwise the id is deleted and cleared from preferences, and
	 * mode 1 is used, as when no id is stored. With the switch off, the switch bar replaces a
	 * shown widget or fills an empty container, and mode 2 is set.
	 */
	public void updateWidget() {
		Context context = getContext();
		SharedPreferences pref = SettingsHelper.getInstance(context).getPreferences();
		boolean switch_on = pref.getBoolean("taskview_widget_switch", false);
		int _widgetId = pref.getInt("taskview_widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
		
		if(switch_on == true) {
			if (_widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					if(_widgetId == widgetId) {
						// Don't need to update widget.
						taskScroller.setMode(2);
					} else {
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(_widgetId);
						// A new host object with host id 2048 is made on each call; addWidget
						// starts it listening.
						AppWidgetHost appWidgetHost = new AppWidgetHost(context, 2048);
						if(appWidgetInfo != null) {
							addWidget(appWidgetHost, appWidgetInfo, _widgetId);
							widgetId = _widgetId;
							taskScroller.setMode(2);
						} else {
							appWidgetHost.deleteAppWidgetId(_widgetId);
							// commit writes synchronously, so the cleared id is stored before this
							// method goes on.
							pref.edit().putInt("taskview_widget_id", AppWidgetManager.INVALID_APPWIDGET_ID).commit();
							taskScroller.setMode(1);
						}
					}
			} else {
				taskScroller.setMode(1);
			}
			widgetShown = true;
		} else {
			if(widgetShown == true) {
				showSwitchBar();
			} else {
				// Show the switch bar if nothing has been loaded yet
				if(container.getChildCount() == 0) {
					showSwitchBar();
				}
			}
			widgetShown = false;
			// widgetId is otherwise assigned only when a widget is added, so it starts at 0 until
			// a widget is added or this line runs.
			widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
			taskScroller.setMode(2);
		}
		
		taskScroller.invalidate();
	}

	private void showSwitchBar() {
		// Inflated without a parent, so the layout params are supplied when it is added; initViews
		// runs before the old children are removed.
		SwitchbarLayout switchLayout = (SwitchbarLayout)inflate(getContext(), R.layout.switch_bar, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		switchLayout.initViews();
		container.removeAllViews();
		container.addView(switchLayout, lp);
		container.setGravity(Gravity.CENTER);
	}


	private void addWidget(AppWidgetHost host, AppWidgetProviderInfo appWidgetInfo, int appWidgetId) {
		AppWidgetHostView hostView = host.createView(getContext(), appWidgetId, appWidgetInfo);
		taskScroller.setWidgetMinHeight(appWidgetInfo.minHeight);
		
		hostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.removeAllViews();
		container.addView(hostView);
		// The host starts listening only after its view is in the container.
		host.startListening();
		container.setGravity(Gravity.CENTER);
	}
	
	public TaskbarLayout getTaskbar() {
		return taskbar;
	}

	/**
	 * Undoes show: the snapshot image and taskbar icons are cleared, the view is hidden, and
	 * backgroundBitmap is recycled, so callers must not draw that bitmap again. Clearing endAction
	 * lets hide run again.
	 */
	public void recycle() {
		desktopSnapShot.setImageDrawable(null);

		setVisibility(View.GONE);
		taskbar.clearItems();

		if (desktop != null) {
			desktop = null;
		}

		if (toolbar != null) {
			toolbar = null;
		}

		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		
		if (background != null) {
			background = null;
		}

		if (animation != null) {
			animation.setAnimationListener(null);
			clearAnimation();
			animation = null;
		}

		endAction = null;
	}

	/**
	 * The slide animation is built once (300 ms) and reused. Showing uses setParams(0, barHeight)
	 * with no listener, while hide reuses it with 1 and a listener. Both offsets start at 0 and
	 * the snapshot view is set GONE.
	 */
	public void show(Bitmap backgroundBitmap, DesktopLayout desktop,
			ToolbarLayout toolbar) {

		if (animation == null) {
			animation = new FadeSlideAnimation(this);
			animation.setDuration(300);
		}

		animation.setParams(0, taskbar.getBarHeight());
		animation.setAnimationListener(null);

		slideOffset = 0;
		drawOffset = 0;
		desktopSnapShot.setVisibility(View.GONE);

		startAnimation(animation);

		this.desktop = desktop;
		this.toolbar = toolbar;

		this.backgroundBitmap = backgroundBitmap;

		setBackgroundDrawable(null);
		// The tile for the bar rows is fetched once and kept, since recycle does not release it.
		if (tileBitmap == null) {
			tileBitmap = ((LauncherApplication) getContext()
					.getApplicationContext()).getBitmap(18, null);
		}
		
		showSnapShot(null);
	}

	/**
	 * The snapshot slides up by the bar height and fades to half opacity over 250 ms, and
	 * fillAfter holds it there until animateRestore runs the inverse. Taskbar items are reloaded
	 * on every call.
	 */
	public void showSnapShot(Bitmap bitmap) {
		Launcher launcher = (Launcher) getContext();
		launcher.prepareTaskViewAnimation();

		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(new TranslateAnimation(0, 0, 0,
				-taskbar.getBarHeight()));
		anim.addAnimation(new AlphaAnimation(1f, 0.5f));
		anim.setFillAfter(true);
		anim.setDuration(ANIMATION_DURATION);

		taskScroller.requestLayout();
		taskScroller.invalidate();
		
		taskScroller.scrollToCurrentPage();
		desktopSnapShot.setImageBitmap(bitmap);
		desktopSnapShot.startAnimation(anim);
		
		taskbar.loadItems();

		setVisibility(View.VISIBLE);
	}

	/**
	 * Only the first call after show takes effect, because the stored endAction blocks later
	 * calls; a null endAction blocks nothing. If show never created the animation, the end action
	 * is posted instead of animated.
	 */
	public void hide(Runnable endAction) {
		if (this.endAction != null) {
			return;
		}

		this.endAction = endAction;

		clearAnimation();

		if (animation == null) {
			if (this.endAction != null) {
				post(this.endAction);
			}
		} else {
			animation.setParams(1, taskbar.getBarHeight());
			animation.setAnimationListener(new HideAnimationListener(this));
			startAnimation(animation);

			animateRestore();
		}

	}

	private static final int ANIMATION_DURATION = 250;

	/**
	 * Inverse of the showSnapShot animation: from the bar height above back to 0, and from half to
	 * full opacity, without fillAfter. Its listener receives this view.
	 */
	public void animateRestore() {
		Launcher launcher = (Launcher) getContext();
		launcher.prepareTaskViewAnimation();

		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(new TranslateAnimation(0, 0,
				-taskbar.getBarHeight(), 0));
		anim.addAnimation(new AlphaAnimation(0.5f, 1f));
		anim.setAnimationListener(new TaskViewHideListener(this));
		anim.setDuration(ANIMATION_DURATION);


		desktopSnapShot.startAnimation(anim);
	}

	/**
	 * Always reports the event as consumed, whatever the children return, so no touch falls
	 * through to views beneath the overlay.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Children see every event first; only what they leave unhandled reaches onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only presses above the taskbar count: with height 800 and taskbar height 120, y
			// below 680 closes the view. Such a press is claimed even while the taskbar animates,
			// but closing is then skipped. Edit mode ends before closing.
			if (event.getY() < getHeight() - taskbar.getHeight()) {
				if (taskbar.getAnimation() == null) {
					if (Launcher.isTaskbarEditMode()) {
						taskbar.endDragging();
						Launcher.setTaskbarEditMode(false);
					}
					taskbar.getLauncher().closeTaskView();
				}
				handled = true;
			}
			break;
		default:
			break;
		}

		return handled;
	}

	/**
	 * Only when the clip spans the line slideOffset above the bottom are the background, bitmap,
	 * desktop and toolbar drawn shifted up by slideOffset; the clip then shrinks to the strip
	 * below that line. For example, height 800 and slideOffset 120 draw the desktop 120 px higher
	 * and limit the rest to rows 680 to 800.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		Rect clip = clipBounds;
		int tileHeight = getMeasuredHeight();
		int tileWidth = getMeasuredWidth();

		canvas.getClipBounds(clip);

		if (clip.top < tileHeight - slideOffset
				&& tileHeight - slideOffset <= clip.bottom) {
			canvas.translate(0, -slideOffset);
			
			if(background != null) {
				background.draw(canvas);
			}
			
			if (backgroundBitmap != null) {
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			}

			if (desktop != null) {
				desktop.drawWithOffset(canvas, drawOffset);
			}

			if (toolbar != null) {
				// The toolbar draws in its own coordinates, so the canvas moves to its top and
				// back.
				canvas.translate(0, toolbar.getTop());
				toolbar
						.drawWithOffset(canvas,
								drawOffset);
				canvas.translate(0, -toolbar.getTop());
			}

			canvas.translate(0, slideOffset);

			canvas.clipRect(0, tileHeight - slideOffset, tileWidth, tileHeight,
					Region.Op.INTERSECT);
		}

		Bitmap tile = tileBitmap;
		int tileBitmapWidth = tile.getWidth();
		int tileBitmapHeight = tile.getHeight();

		// Tiles fill the bottom barHeight rows left to right, row by row: a bar 100 high and a
		// tile 40 high in an 800-high view give rows at 700, 740 and 780, the last cut off at the
		// edge. tileBitmap is set by show.
		for (int y = tileHeight - taskbar.getBarHeight(); y < tileHeight; y += tileBitmapHeight) {
			for (int x = 0; x < tileWidth; x += tileBitmapWidth) {
				canvas.drawBitmap(tile, x, y, null);
			}
		}

		// Children, including the scroller, draw over the tiles.
		super.dispatchDraw(canvas);
	}
}
