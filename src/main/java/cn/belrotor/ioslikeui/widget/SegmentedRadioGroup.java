/*
 * A RadioGroup that, once inflated, sets each child's background by position: first, middle, last,
 * or single. Children added in code after inflation get no segment background.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import cn.belrotor.ioslikeui.SegmentBackgrounds;

/**
 * A <code>RadioGroup</code> implementation supports segment background show.
 */
public class SegmentedRadioGroup extends RadioGroup
{
	public SegmentedRadioGroup(Context context) 
	{
		super(context);
	}
	
	public SegmentedRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
    protected void onFinishInflate() 
	{
	    super.onFinishInflate();
	    // Runs after super so that all XML children already exist.
	    applyBackgrounds();
	}
	
	/**
	 * Sets appropriate background resource to each of its RadioButton children.
	 */
	private void applyBackgrounds()
    {
    	final int count = getChildCount();
    	if (count == 0)
    	{
    		return;
    	}
    	
    	// With three children, index 0 gets the first style, 1 gets middle, and 2 gets last. With
    	// two children there is no middle. A single child gets the single style.
    	if (count > 1)
    	{    		
    		getChildAt(0).setBackgroundResource(SegmentBackgrounds.segmentFirst);
    		for (int i = 1; i < count - 1; i++)
    		{
    			getChildAt(i).setBackgroundResource(SegmentBackgrounds.segmentMiddle);
    		}
    		
    		getChildAt(count - 1).setBackgroundResource(SegmentBackgrounds.segmentLast);
    	}
    	else
    	{
    		getChildAt(0).setBackgroundResource(SegmentBackgrounds.segmentSingle);
    	}
    }
}
