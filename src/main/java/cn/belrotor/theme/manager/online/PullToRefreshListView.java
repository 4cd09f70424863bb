/*
 * A ListView with a pull-to-refresh row that sits either at the top as a header or at the bottom
 * as a footer. It registers itself as its own scroll listener and moves through four states (tap,
 * pull, release, refreshing) based on scroll positions. While the finger drags, it stretches the
 * row's padding, and a release past the threshold shows a spinner and calls the refresh callback.
 * The row enters the list only through setRefreshViewPosition. Within this class, only resetHeader
 * leaves the refreshing state.
 */
package cn.belrotor.theme.manager.online;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.ManagerDrawables;
import cn.belrotor.theme.manager.StringRes;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The states in the order a pull moves through them. While the state is REFRESHING, touch and
	 * scroll handling make no state changes.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	
	private LayoutInflater inflater;
	private RelativeLayout refreshHeader;
	private TextView statusText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView lastUpdatedText;
	
	/**
	 * The row's original paddings, restored after a drag has stretched them.
	 */
	private int headerPaddingTop, headerPaddingBottom;
	/**
	 * Y position of the last ACTION_DOWN, used as the origin for the drag distance in pullMove.
	 */
	private int touchStartY;
	private boolean headerAtTop;	// loading view position, true:header, false:footer
	/**
	 * Measured once in init, before the row is laid out. It serves as the threshold for a fully
	 * shown row.
	 */
	private int headerHeight;
	/**
	 * Last value from onScrollStateChanged. onScroll reads it to tell finger scrolling apart from
	 * flinging.
	 */
	private int scrollState;

	int refreshState;					// current status
	/**
	 * Set when a fling reached the refresh row and was snapped back, so later fling scroll events
	 * keep snapping. Cleared on idle, on any touch and by every setSelection call.
	 */
	private boolean suppressScroll;
	private RotateAnimation rotateUp;	// positive sequence
	private RotateAnimation rotateDown;	// reverse order
	
	private ActionCallback onRefreshListener;
	private OnScrollListener scrollListener;
	
	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// positive sequence rotate animation
		rotateUp = new RotateAnimation(0, -180, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		// fillAfter keeps the final angle, so the arrow stays flipped until the opposite animation
		// runs or clearAnimation is called.
		rotateUp.setFillAfter(true);
		
		// reverse order rotate animation
		rotateDown = new RotateAnimation(-180, 0, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);
		
		// Head view define
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this list as parent only to get layout params; it is not attached here.
		refreshHeader = (RelativeLayout) inflater.inflate(
				LayoutRes.pullToRefreshHeader,
				this, false);
		
		statusText = (TextView) refreshHeader.findViewById(IdRes.refreshStatus);
		arrowImage = (ImageView) refreshHeader.findViewById(IdRes.refreshArrow);
		progressBar = (ProgressBar) refreshHeader.findViewById(IdRes.refreshProgress);
		lastUpdatedText = (TextView) refreshHeader.findViewById(IdRes.refreshLastUpdated);
		
		arrowImage.setMinimumHeight(50);
		refreshHeader.setOnClickListener(new RefreshClickListener(this));
		
		headerPaddingTop = refreshHeader.getPaddingTop();
		headerPaddingBottom = refreshHeader.getPaddingBottom();
		
		refreshState = TAP_TO_REFRESH;
		headerAtTop = true;
		
		// Registered on super so this class always receives scroll events. The public
		// setOnScrollListener only stores the caller's listener for forwarding.
		super.setOnScrollListener(this);
		
		// The row has not been laid out yet, so it is measured by hand to get its height.
		measureView(refreshHeader);
		headerHeight = refreshHeader.getMeasuredHeight();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(headerAtTop) {
			// Position 0 is the header row, so selecting 1 starts with the row scrolled out of
			// view. In footer mode, the selection moves one item back from the first visible one.
			this.setSelection(1);
		} else {
			setSelection(getFirstVisiblePosition() - 1);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if(headerAtTop) {
			this.setSelection(1);
		} else {
			setSelection(getFirstVisiblePosition() - 1);
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// Every programmatic jump ends fling snapping. Callers that want snapping to continue must
		// set the flag again after calling this.
		suppressScroll = false;
	}

	/**
	 * Removes the row from its current place, ignoring errors such as when it was never added,
	 * then adds it as a header or a footer.
	 */
	public void setRefreshViewPosition(boolean isTopHead) {
		if(headerAtTop) {
			try {
				removeHeaderView(refreshHeader);
			} catch (Exception e) {
			}
		} else {
			try {
				removeFooterView(refreshHeader);
			} catch (Exception e) {
			}
		}
		headerAtTop = isTopHead;
		if(headerAtTop) {
			addHeaderView(refreshHeader);
		} else {
			addFooterView(refreshHeader);
		}
	}
	
	/**
	 * Overrides the list's own registration so the caller's listener receives forwarded events
	 * instead of replacing this class.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}
	
	public void setOnRefreshListener(ActionCallback onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	/**
	 * null hides the text view entirely instead of showing empty text.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
	    if (lastUpdated != null) {
	        lastUpdatedText.setVisibility(View.VISIBLE);
	        lastUpdatedText.setText(lastUpdated);
	    } else {
	        lastUpdatedText.setVisibility(View.GONE);
	    }
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();
        // Any touch ends fling snapping.
        suppressScroll = false;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
        	touchStartY = y;
			break;
        case MotionEvent.ACTION_MOVE:
            pullMove(event);
			break;
        case MotionEvent.ACTION_UP:
        	// Brings back the scroll bar that pullMove may hide during a drag.
        	if(!isVerticalScrollBarEnabled()) {
        		setVerticalScrollBarEnabled(true);
        	}
			if(headerAtTop) {
				if (getFirstVisiblePosition() == 0 && refreshState != REFRESHING) {
					// Releasing at the top in RELEASE_TO_REFRESH with the row fully shown starts a
					// refresh. Otherwise the row is reset and scrolled out of sight by selecting
					// 1.
					if ((refreshHeader.getBottom() >= headerHeight || refreshHeader.getTop() >= 0) && refreshState == RELEASE_TO_REFRESH) {
						refreshState = REFRESHING;
						showRefreshing();
						notifyRefresh();
					} else if (refreshHeader.getBottom() < headerHeight || refreshHeader.getTop() <= 0) {
						resetHeader();
						setSelection(1);
					}
				}
			} else {
				// Mirror of the header case, used when the last item is visible and the row sits
				// at the bottom.
				if (getLastVisiblePosition() == getCount() - 1 && refreshState != REFRESHING) {
					if ((refreshHeader.getTop() <= getHeight() - headerHeight 
							|| refreshHeader.getBottom() <= getHeight()) && refreshState == RELEASE_TO_REFRESH) {
						refreshState = REFRESHING;
						showRefreshing();
						notifyRefresh();
					} else if (refreshHeader.getTop() > getHeight() - headerHeight 
							|| refreshHeader.getBottom() > getHeight()) {
						resetHeader();
						setSelection(getFirstVisiblePosition() - 1);
					}
				}
			}
			break;
        }
        
        // Always passes the event on, so normal list scrolling continues alongside the pull
        // handling.
        return super.onTouchEvent(event);
	}
	
	/*
	 * Pull action move
	 */
	private void pullMove(MotionEvent event) {
		// Uses only the batched historical points of this move event, and only while the state is
		// RELEASE_TO_REFRESH.
		int historySize = event.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			if (refreshState == RELEASE_TO_REFRESH) {
				// increase distance 1:1.7
				if (this.isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}
				
				int historicalY = (int) event.getHistoricalY(i);

				if (headerAtTop) {
					// Example: with headerHeight 60, a 230 px downward drag gives (230 - 60) / 1.7
					// = 100 px of top padding. A drag shorter than 60 px gives negative padding,
					// which keeps part of the row hidden.
					int topPadding = (int) ((historicalY - touchStartY - headerHeight) / 1.7);
					refreshHeader.setPadding(
							refreshHeader.getPaddingLeft(), 
							topPadding, 
							refreshHeader.getPaddingRight(), 
							refreshHeader.getPaddingBottom());
				} else {
					// Footer mirror: the distance is measured upward from touchStartY and becomes
					// bottom padding.
					int bottomPadding = (int) ((touchStartY - historicalY - headerHeight) / 1.7);
					refreshHeader.setPadding(
							refreshHeader.getPaddingLeft(), 
							refreshHeader.getPaddingTop(), 
							refreshHeader.getPaddingRight(), 
							bottomPadding);
				}
			}
		}
	}
	
	private void restoreHeaderPadding() {
		if (headerAtTop) {
			refreshHeader.setPadding(
					refreshHeader.getPaddingLeft(), 
					headerPaddingTop, 
					refreshHeader.getPaddingRight(), 
					refreshHeader.getPaddingBottom());
		} else {
			refreshHeader.setPadding(
					refreshHeader.getPaddingLeft(), 
					refreshHeader.getPaddingTop(), 
					refreshHeader.getPaddingRight(), 
					headerPaddingBottom);
		}
	}
	
	/**
	 * Does nothing when the state is already TAP_TO_REFRESH. Otherwise it restores the padding and
	 * text and hides the arrow and spinner.
	 */
	void resetHeader() {
		if (refreshState != TAP_TO_REFRESH) {
			refreshState = TAP_TO_REFRESH;
			
			restoreHeaderPadding();
			
			statusText.setText(StringRes.tapToRefresh);
			arrowImage.setImageResource(ManagerDrawables.iconDefault);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Missing layout params are treated as full width and wrapped height. A positive fixed height
	 * is measured exactly; anything else is measured unbounded, so the row reports its natural
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// During finger scrolling with the row in view, the row's position chooses PULL or
		// RELEASE, and the arrow turns only when the state actually changes.
		if(this.scrollState == SCROLL_STATE_TOUCH_SCROLL 
				&& refreshState != REFRESHING) {
			if(headerAtTop) {
				if(firstVisibleItem == 0) {
					arrowImage.setVisibility(View.VISIBLE);
					// Parsed as (bottom < height + 20 && top < 0) || state == RELEASE. Example
					// with headerHeight 60: a row bottom of 90 is not below 80, so the state goes
					// to RELEASE. Dragging back to a bottom of 70 then switches to PULL.
					if (refreshHeader.getBottom() < headerHeight + 20 
							&& refreshHeader.getTop() < 0 || refreshState == RELEASE_TO_REFRESH) {
						if (refreshHeader.getBottom() < headerHeight + 20 && refreshState != PULL_TO_REFRESH) {
							statusText.setText(StringRes.pullToRefresh);
							// Coming from TAP, the arrow has not been flipped yet, so no reverse
							// animation is run.
							if (refreshState != TAP_TO_REFRESH) {
								arrowImage.clearAnimation();
								arrowImage.startAnimation(rotateDown);
							}
							refreshState = PULL_TO_REFRESH;
						}
					} else {
						statusText.setText(StringRes.releaseToRefresh);
						arrowImage.clearAnimation();
						arrowImage.startAnimation(rotateUp);
						refreshState = RELEASE_TO_REFRESH;
					}
				} else {
					// Scrolling the row out of view resets it.
					arrowImage.setVisibility(View.GONE);
					resetHeader();
				}
			} else {
				if(firstVisibleItem + visibleItemCount == getCount()) {
					arrowImage.setVisibility(View.VISIBLE);
					if ((refreshHeader.getTop() > getHeight() - headerHeight - 20 
							&& refreshHeader.getBottom() > getHeight()) || refreshState == RELEASE_TO_REFRESH) {
						// The footer also needs its bottom padding back at the original value
						// before it can switch to PULL.
						if (refreshHeader.getTop() > getHeight() - headerHeight - 20 
								&& refreshHeader.getPaddingBottom() == headerPaddingBottom 
								&& refreshState != PULL_TO_REFRESH) {
							statusText.setText(StringRes.pullToRefresh);
							if (refreshState != TAP_TO_REFRESH) {
								arrowImage.clearAnimation();
								arrowImage.startAnimation(rotateDown);
							}
							refreshState = PULL_TO_REFRESH;
						}
					} else {
						statusText.setText(StringRes.releaseToRefresh);
						arrowImage.clearAnimation();
						arrowImage.startAnimation(rotateUp);
						refreshState = RELEASE_TO_REFRESH;
					}
				} else {
					arrowImage.setVisibility(View.GONE);
					resetHeader();
				}
			}
		} else if(this.scrollState == SCROLL_STATE_FLING 
				&& refreshState != REFRESHING) {
			// Flings are not allowed to reveal the row: reaching it snaps the list back and marks
			// suppressScroll.
			if(headerAtTop && firstVisibleItem == 0) {
				setSelection(1);
				// Set after setSelection, because setSelection clears it.
				suppressScroll = true;
			} else if(!headerAtTop && firstVisibleItem + visibleItemCount == getCount()
					&& refreshHeader.getTop() <= getHeight()) {
				setSelection(getFirstVisiblePosition() - 1);
				suppressScroll = true;
			}
		} else if(suppressScroll && this.scrollState == SCROLL_STATE_FLING) {
			if(headerAtTop) {
				setSelection(1);
			} else {
				setSelection(getFirstVisiblePosition() - 1);
			}
		}
		// The caller's listener is called last, after this class has updated its state.
		if(scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// An idle list ends fling snapping.
		if(this.scrollState == SCROLL_STATE_IDLE) {
			suppressScroll = false;
		}
		if(scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	public void showRefreshing() {
		// Padding is restored so the row shows at normal size with the spinner.
		restoreHeaderPadding();
		
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText(StringRes.refreshing);
		
		refreshState = REFRESHING;
	}
	
	public void notifyRefresh() {
		Log.d("PullToRefreshListView", "onRefresh");
		// The callback is optional. Without one, the state still stays REFRESHING until
		// resetHeader is called.
		if(onRefreshListener != null) {
			onRefreshListener.onAction();
		}
	}
}
