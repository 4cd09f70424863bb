/*
 * Lays its children out as equal-width columns side by side across its width. spaceHorizontal pads
 * both outer ends, spaceGrid separates neighbouring columns and spaceVertical pads top and bottom.
 * The spacings take effect on the next measure and layout pass. onMeasure forces each child to the
 * exact column size through measureColumns. onLayout then places each child in its column slot,
 * with its offsets worked out by layoutChild from gravity, padding and margins.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DivideLayout extends LinearLayout{
	/**
	 * Gap in pixels before the first and after the last column; it counts twice against the width.
	 */
	private int spaceHorizontal = 0;
	private int spaceVertical = 0;
	/**
	 * Gap in pixels between two neighbouring columns; a row of n children holds n - 1 of these
	 * gaps.
	 */
	private int spaceGrid = 0;
	/**
	 * Only the horizontal bits of this value are used, as the fallback for children whose own
	 * gravity is unset.
	 */
	private int gravity = Gravity.TOP | Gravity.LEFT;

	public DivideLayout(Context context) {
		super(context);
	}
	public DivideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpaceGrid(int aSpaceGrid){
		spaceGrid = aSpaceGrid;
	}
	
	public void setSpaceHorizontal(int aSpaceHorizontal){
		spaceHorizontal = aSpaceHorizontal;
	}
	
	public void setSpaceVertical(int aSpaceVertical){
		spaceVertical = aSpaceVertical;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		final int width = r - l;
		final int height = b - t;
		final int count = getChildCount();
		// Width left for columns once both outer gaps are taken off. Example: width 320 with
		// spaceHorizontal 10, spaceGrid 20 and 3 children gives w = 300 and columnWidth (300 - 40)
		// / 3 = 86, with the 2-pixel remainder left unused at the right.
		final int w = r - l - spaceHorizontal * 2;
		int columnWidth = 0;
		// With no children the division is skipped, so there is no division by zero.
		if(count != 0){
			columnWidth = (w - (count - 1) * spaceGrid) / count;
		}
		
		int top = t + spaceVertical;
		int bottom = b - top - spaceVertical;
		for(int i = 0; i < count; i++){
			// Column i starts after the outer gap plus i column-and-gap steps; in the example
			// above the lefts are l+10, l+116 and l+222.
			final int left = l + spaceHorizontal + (columnWidth + spaceGrid) * i; 
			final int right = left + columnWidth;
			layoutChild(getChildAt(i), left, top, right, top + bottom);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// LinearLayout first sets this container's own measured size; the children are then
		// measured again with exact column specs, so the column sizes are the ones they keep.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureColumns(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void layoutChild(View child, int l, int t, int r, int b){
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		final int width = r - l;
		final int height = b - t;
		final int paddedRight = width - paddingRight;
		final int paddedBottom = height - paddingBottom;
		final int paddedWidth = width - paddingLeft - paddingRight;
		final int paddedHeight = height - paddingTop - paddingBottom;
		int left = l;
		int top = t;
		// Only the horizontal bits are kept, so a child that falls back to this value gets no
		// vertical gravity and lands in the default vertical branch.
		final int majorGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		final LayoutParams lp = (LayoutParams)child.getLayoutParams();
		int childGravity = lp.gravity;
		// LinearLayout.LayoutParams uses a negative gravity (-1) for "not set", so those children
		// fall back to this view's gravity.
		if(childGravity < 0){
			childGravity = majorGravity;
		}
		switch(childGravity & Gravity.HORIZONTAL_GRAVITY_MASK){
		case Gravity.RIGHT:
			left += paddedRight - paddedRight - lp.rightMargin - paddingRight;
			break;
		case Gravity.CENTER_HORIZONTAL:
			left += paddingLeft + (paddedWidth - paddedRight) / 2 + lp.leftMargin - lp.rightMargin;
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
			top += paddingTop + (paddedHeight - height) / 2 + lp.topMargin - lp.bottomMargin;
			break;
		case Gravity.BOTTOM:
			top += paddedBottom - height - lp.bottomMargin;
			break;
		default:
			top += paddingTop;
		}
		// onLayout passes coordinates in the parent's space, but child.layout takes them relative
		// to this view, so this view's own position is subtracted and the l and t added in
		// onLayout cancel out.
		top -= this.getTop();
		left -= this.getLeft();
		child.layout(left, top, left + paddedRight, top + height);
	}

	/**
	 * Uses the same column formula as onLayout, but on the size from the measure spec rather than
	 * the final bounds.
	 */
	private void measureColumns(int widthMeasureSpec, int heightMeasureSpec){
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int count = getChildCount();
		int columnWidth = 0;
		if(count != 0){
			columnWidth = (width - spaceHorizontal * 2 - spaceGrid * (count - 1)) / count;
		}
		
		// Every column gets the full height minus the top and bottom gaps, so all children are the
		// same height.
		int columnHeight = height - spaceVertical * 2;
		for(int i = 0; i < count; i++){
			View child = getChildAt(i);
			if(child != null){
				// EXACTLY forces the child to take this width whatever it would ask for.
				int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
				int childHeightSpec = MeasureSpec.makeMeasureSpec(columnHeight, MeasureSpec.EXACTLY);
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}
	
	@Override
	public void setGravity(int gravity){
		// A layout is only requested when the value differs from the stored one; an axis left
		// empty defaults to LEFT or TOP.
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
