package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This is the abstract implementation class of a segmented control page, 
 * on which views are organized with arrangements.
 *
 */
public abstract class SegmentedPage extends LinearLayout
{
	
	/**
	 * Initializes this page. Subclasses must implement this method.
	 * 
	 * @param context context instance
	 * @param attrs attributes of defined in xml file
	 */
	protected abstract void init(Context context, AttributeSet attrs);
	
	public SegmentedPage(Context context)
	{
		super(context);
		// Subclasses' init runs from the superclass constructor, before their own field
		// initializers.
		init(context, null);
	}
	
	public SegmentedPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		// XML attributes are passed on to init.
		init(context, attrs);
	}

	/**
	 * Sets a listener to listen to data changed events of this page.
	 * @param listener the listener
	 */
	public void setOnSegmentedPageDataChangedListener(OnSegmentedPageDataChangedListener listener)
	{
		dataListener = listener;
	}
	
	private OnSegmentedPageDataChangedListener dataListener;
}
