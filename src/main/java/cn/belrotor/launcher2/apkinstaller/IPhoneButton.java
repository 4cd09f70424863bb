/*
 * Button that gets the same style from every constructor: a one-pixel black text shadow and the
 * iphone_button drawable as its background at full alpha, so buttons inflated from XML and buttons
 * built in code look alike.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import mobi.ralvoto.launcher6i.R;

public class IPhoneButton extends Button {
	public IPhoneButton(final Context context) {
		super(context);
		initStyle();
	}
	public IPhoneButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initStyle();
	}
	public IPhoneButton(final Context context, final AttributeSet attrs, 
			               final int defStyle) {
		super(context, attrs, defStyle);
		initStyle();
	}
	
	private void initStyle() {
		setShadowLayer(1, 1, 1, Color.BLACK);
		setBackgroundResource(R.drawable.iphone_button);
		getBackground().setAlpha(255);
	}
	
}
