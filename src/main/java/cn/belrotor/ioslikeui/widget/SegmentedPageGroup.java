/*
 * A frame that shows one child page at a time, driven by a RadioGroup. setRadioGroup maps radio
 * button ids to page view ids and installs a SegmentedCheckListener, which calls showPage with the
 * mapped page id. It then shows the page for the checked button, or the first child. showPage
 * makes each child whose id matches VISIBLE and all others INVISIBLE.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import java.util.HashMap;

public class SegmentedPageGroup extends FrameLayout {

	public SegmentedPageGroup(Context context) {
		super(context);
		init(context, null, 0);
	}

	public SegmentedPageGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} 

	public SegmentedPageGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View page = getChildAt(i);
			page.setVisibility(FrameLayout.INVISIBLE);
		}		  
	}
	
	/**
	 * Only children present at the time of this call receive the listener, and only those that are
	 * SegmentedPage.
	 */
	public void setOnSegmentedPageDataChangedListener(OnSegmentedPageDataChangedListener listener)
	{
		dataListener = listener;
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View page = getChildAt(i);
			if (page instanceof SegmentedPage)
			{
				((SegmentedPage)page).setOnSegmentedPageDataChangedListener(listener);
			}
		}
	}
	
	public void setOnPageShownListener(OnPageShownListener listener)
	{
		pageShownListener = listener;
	}
	
	/**
	 * Pairs the arrays by index, so radioBtns[i] maps to pages[i]. A length mismatch throws before
	 * any entry is added. Entries accumulate across calls, and a repeated button id keeps the
	 * later page.
	 */
	private void buildIdMap(int[] radioBtns, int[] pages)
	{
		if (radioBtns.length != pages.length)
		{
			throw new RuntimeException();
		}
		
		for (int i = 0; i < radioBtns.length; i++)
		{
			idMap.put(radioBtns[i], pages[i]);
		}
	}
	
	
	/**
	 * Reads getChildAt(0), so call this after the pages are in place.
	 */
	public void setRadioGroup(RadioGroup radioGroup, int[] radioBtns, int[] pages)
	{
		if (radioGroup == null)
		{
			throw new NullPointerException();
		}
		
		buildIdMap(radioBtns, pages);
		
		this.radioGroup = radioGroup;
		this.radioGroup.setOnCheckedChangeListener(new SegmentedCheckListener(this));
		
		firstPage = getChildAt(0);
		int checkedId = radioGroup.getCheckedRadioButtonId();
		if (checkedId != 0)
		{
			Integer pageId = (Integer) idMap.get(checkedId);
			// A checked button with no mapping falls back to the first child.
			if (pageId == null)
			{
				currentPage = firstPage;
			}
			else
			{
				currentPage = findViewById(pageId);			
			}
		}
		else
		{
			currentPage = firstPage;
		}
		
		// Showing goes by view id, so every child with this id becomes visible.
		showPage(currentPage.getId());
	}
	
	final void showPage(int pageId)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View page = getChildAt(i);
			if (page.getId() == pageId)
			{
				page.setVisibility(FrameLayout.VISIBLE);
				if (pageShownListener != null)
				{
					// The listener fires once for each matching child.
					pageShownListener.onPageShown(page);
				}
			}
			else
			{
				page.setVisibility(FrameLayout.INVISIBLE);
			}
		}
	}

	private OnSegmentedPageDataChangedListener dataListener; 
	private OnPageShownListener pageShownListener;
	
	private View currentPage;
	private View firstPage;
	
	/**
	 * Package-private so SegmentedCheckListener can compare the group and look up page ids.
	 */
	RadioGroup radioGroup;
	HashMap idMap = new HashMap();
}
