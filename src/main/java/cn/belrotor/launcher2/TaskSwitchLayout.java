/*
 * A LinearLayout with no added behavior, inflatable from XML through its attribute constructor.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TaskSwitchLayout extends LinearLayout {

	
	public TaskSwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
