/*
 * LinearLayout that places up to three child views in equal thirds of its width: left, middle and
 * right. Each setter replaces the previous view in its slot. onLayout takes over from
 * LinearLayout's own placement and puts each set view in its cell by gravity, padding and margins,
 * while measuring is inherited from LinearLayout.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IPhoneNavigationLayout extends LinearLayout {
	
	private View leftView = null;
	private View midView = null;
	private View rightView = null;
	/**
	 * Fallback for children whose layout params carry no gravity; setGravity keeps both axes set.
	 */
	private int gravity = Gravity.LEFT | Gravity.TOP;
	
	public IPhoneNavigationLayout(Context context) {
		super(context);
	}
	public IPhoneNavigationLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setLeftView(View view) {
		// Removing the previous view first keeps one child per slot, and passing null just empties
		// the slot.
		if(leftView != null)
			removeView(leftView);
		leftView = view;
		if(leftView != null)
			addView(leftView);
		requestLayout();
	}
	
	public void setMidView(View view) {
		if(midView != null)
			removeView(midView);
		midView = view;
		if(midView != null)
			addView(midView);
		requestLayout();
	}
	
	public void setRightView(View view) {
		if(rightView != null)
			removeView(rightView);
		rightView = view;
		if(rightView != null)
			addView(rightView);
		requestLayout();
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only the three slot views are positioned here; any other child gets no bounds from this
		// method.
		int width = right - left;
		int height = bottom - top;
		// Integer division leaves any remainder to the right cell: a width of 301 gives cells
		// 0-100, 100-200 and 200-301.
		int cellwidth = width / 3;
        
		if(leftView != null) {
        	layoutChild(leftView, 0, 0, cellwidth, height);
        }
        if(midView != null) {
        	layoutChild(midView, cellwidth, 0, cellwidth * 2, height);
        }
        if(rightView != null) {
        	layoutChild(rightView, cellwidth * 2, 0, width, height);
        }
    }
	
	/**
	 * Places a child at its measured size inside a cell that spans the full height, and applies
	 * this layout's padding within every cell.
	 */
	private void layoutChild(View child, int left, int top, int right, int bottom) {
		final int pleft = getPaddingLeft();
        final int ptop = getPaddingTop();
        final int pright = getPaddingRight();
        final int pbottom = getPaddingBottom();

        final int width = right - left;
        final int height = bottom - top;

        final int rpadding = width - pright;
        final int bpadding = height - pbottom;

        final int awidth = width - pleft - pright;
        final int aheight = height - ptop * 2;

        int childLeft;
        int childTop;
                	
    	// Only the horizontal part of the layout's gravity is kept as the fallback. A child
    	// without its own gravity therefore takes the default vertical branch, which puts its top
    	// at the cell top plus the top padding.
    	int gravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		final int cwidth = child.getMeasuredWidth();
        final int cheight = child.getMeasuredHeight();
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childGravity = lp.gravity;
        // LinearLayout params use -1 for an unset gravity.
        if (childGravity < 0) {
            childGravity = gravity;
        }
        switch (childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Centers the child in the padded cell width and shifts it by the difference
                // between its left and right margins.
                childLeft = left + pleft + ((awidth - cwidth) / 2) + lp.leftMargin
                        - lp.rightMargin;
                break;
            case Gravity.RIGHT:
                childLeft = left + rpadding - cwidth - lp.rightMargin;
                break;
            case Gravity.LEFT:
                childLeft = left + pleft + lp.leftMargin;
                break;
            default:
                childLeft = left + pleft;
                break;
        }
        switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = top + ptop + ((aheight - cheight) / 2) + lp.topMargin
                        - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = top + bpadding - cheight - lp.bottomMargin;
                break;
            case Gravity.TOP:
                childTop = lp.topMargin + (top + ptop);
                break;
            default:
                childTop = top + ptop;
                break;
        }
        child.layout(childLeft, childTop, childLeft + cwidth, childTop + cheight);
    }
	
	@Override
	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
            // Fills in a missing axis: CENTER_VERTICAL alone becomes CENTER_VERTICAL|LEFT.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
        }
	}
}
