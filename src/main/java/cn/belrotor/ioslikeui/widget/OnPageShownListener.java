package cn.belrotor.ioslikeui.widget;

import android.view.View;

/**
 * The listener interface for receiving events when a {@link SegmentedPage} instance is shown.
 *
 */
public interface OnPageShownListener 
{
	/**
	 * This method is invoked when a {@link SegmentedPage} instance is selected and shown.
	 * @param page the instance that was shown
	 */
	void onPageShown(View page);  
}
