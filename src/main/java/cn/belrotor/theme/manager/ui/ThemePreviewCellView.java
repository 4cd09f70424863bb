/*
 * LinearLayout subclass that adds no behaviour; its two constructors only forward to LinearLayout.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemePreviewCellView extends LinearLayout{

	public ThemePreviewCellView(Context context) {
		super(context);
	}
	
	public ThemePreviewCellView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
}
