package cn.belrotor.ioslikeui.widget;

import android.widget.RadioGroup;

/**
 * Listen to the events of radio button checked changed in a {@link RadioGroup} which owns
 * the <code>SegmentedPageGroup</code>'s the specified RadioGroup reference.
 * 
 */
class SegmentedCheckListener implements RadioGroup.OnCheckedChangeListener 
{
	SegmentedCheckListener(SegmentedPageGroup page)
	{
		owner = page;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		if (group == owner.radioGroup)
		{
			// A checked id missing from idMap throws on the null unboxing.
			owner.showPage(((Integer)owner.idMap.get(checkedId)).intValue());
		}
	}
	
	final SegmentedPageGroup owner;
}
