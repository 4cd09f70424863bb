/*
 * Navigation bar with three optional slots: left, middle and right. Each slot holds at most one
 * child, and a setter swaps the child in that slot. onLayout splits the bar into three equal
 * columns. layoutChild places each child at its measured size inside its column, following the
 * child's gravity and margins and this view's padding. Measuring is left to the inherited
 * LinearLayout pass, which gives the measured sizes used here.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IPhoneNavigationLayout extends LinearLayout{
	
	/**
	 * Only the horizontal bits are used, as the fallback for children whose layout gravity is
	 * unset.
	 */
	private int gravity = Gravity.TOP | Gravity.LEFT;

	private View leftView = null;
	private View midView = null;
	private View rightView = null;

	public IPhoneNavigationLayout(Context context) {
		super(context);
	}

	public IPhoneNavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The previous child in this slot is removed before the new one is added, so a slot never
	 * holds two views; passing null just empties the slot.
	 */
	public void setLeftView(View view){
		if(leftView != null){
			this.removeView(leftView);
		}
		leftView = view;
		if(leftView != null){
			this.addView(leftView);
		}
		this.requestLayout();
	}

	public void setMidView(View view){
		if(midView != null){
			this.removeView(midView);
		}
		midView = view;
		if(midView != null){
			this.addView(midView);
		}
		this.requestLayout();
	}

	public void setRightView(View view){
		if(rightView != null){
			this.removeView(rightView);
		}
		rightView = view;
		if(rightView != null){
			this.addView(rightView);
		}
		this.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		// Any remainder from the division goes to the right column, which extends to the bar's
		// right edge. Example: width 320 gives columns 106, 106 and 108.
		final int columnWidth = (r - l) / 3;
		final int top = 0;
		final int bottom = b - t;
		if(leftView != null){
			final int left = 0;
			// Left and right edges are in the bar's own coordinates, so they start at 0.
			final int right = columnWidth;
			layoutChild(leftView, left, top, right, bottom);
		}
		if(midView != null){
			final int left = columnWidth;
			final int right = columnWidth * 2;
			layoutChild(midView, left, top, right, bottom);
		}
		if(rightView != null){
			final int left = columnWidth * 2;
			final int right = r - l;
			layoutChild(rightView, left, top, right, bottom);
		}
	}

	/**
	 * l, t, r and b are the column bounds in the bar's own coordinates, and the child keeps its
	 * measured size rather than filling the column. Example: a 106-pixel middle column at left
	 * 106, no padding or margins, a 60-pixel-wide child and CENTER_HORIZONTAL give left = 106 +
	 * (106 - 60) / 2 = 129.
	 */
	private void layoutChild(View child, int l, int t, int r, int b){
		final int paddingLeft = this.getPaddingLeft();
		final int paddingTop = this.getPaddingTop();
		final int paddingRight = this.getPaddingRight();
		final int paddingBottom = this.getPaddingBottom();
		final int width = r - l;
		final int height = b - t;
		final int paddedRight = width - paddingRight;
		final int paddedBottom = height - paddingBottom;
		final int paddedWidth = width - paddingLeft - paddingRight;
		final int paddedHeight = height - paddingTop * 2;
		int left = l;
		int top = t;
		final int majorGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		final int childWidth = child.getMeasuredWidth();
		final int childHeight = child.getMeasuredHeight();
		final LayoutParams lp = (LayoutParams)child.getLayoutParams();
		int childGravity = lp.gravity;
		// A negative gravity means "not set" in LinearLayout.LayoutParams; the fallback has only
		// horizontal bits, so such a child takes the default vertical branch.
		if(childGravity < 0){
			childGravity = majorGravity;
		}
		switch(childGravity & Gravity.HORIZONTAL_GRAVITY_MASK){
		case Gravity.RIGHT:
			left += paddedRight - childWidth - lp.rightMargin - paddingRight;
			break;
		case Gravity.CENTER_HORIZONTAL:
			left += paddingLeft + (paddedWidth - childWidth) / 2 + lp.leftMargin - lp.rightMargin;
			break;
		case Gravity.LEFT:
			left += paddingLeft + lp.leftMargin;
			break;
		default:
			left += paddingLeft;
		}
		
		switch(childGravity & Gravity.VERTICAL_GRAVITY_MASK){
		case Gravity.TOP:
			top += paddingTop + lp.topMargin;
			break;
		case Gravity.CENTER_VERTICAL:
			top += paddingTop + (paddedHeight - childHeight) / 2 + lp.topMargin - lp.bottomMargin;
			break;
		case Gravity.BOTTOM:
			top += paddedBottom - childHeight - lp.bottomMargin;
			break;
		default:
			top += paddingTop;
		}
		child.layout(left, top, left + childWidth, top + childHeight);
	}

	@Override
	public void setGravity(int gravity){
		// Missing axes default to LEFT and TOP; a relayout is requested only when the stored value
		// changes.
		if(this.gravity != gravity){
			if((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0){
				gravity |= Gravity.LEFT;
			}
			if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0){
				gravity |= Gravity.TOP;
			}
			this.gravity = gravity;
			requestLayout();
		}
	}
}
