/*
 * A button whose look is fixed in code. Each constructor ends with applyStyle, so views built from
 * code and from XML look the same: a one-pixel black text shadow offset down and to the right, and
 * the shared icon background drawn fully opaque.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.belrotor.theme.manager.ManagerDrawables;

public class IPhoneButton extends Button{

	public IPhoneButton(Context context) {
		super(context);
		applyStyle();
	}
	
	public IPhoneButton(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		applyStyle();
	}
	
	public IPhoneButton(Context context, AttributeSet attributeSet, int defaultStyle){
		super(context, attributeSet, defaultStyle);
		applyStyle();
	}
	
	private void applyStyle(){
		this.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
		this.setBackgroundResource(ManagerDrawables.iconBackground);
		// The alpha is set after the background resource is assigned, because getBackground
		// returns the drawable that was just set.
		this.getBackground().setAlpha(255);
	}
}
