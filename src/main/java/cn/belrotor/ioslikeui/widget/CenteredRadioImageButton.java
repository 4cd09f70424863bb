/*
 * A radio button that hides its standard check mark and instead draws a drawable, read from its
 * styled attributes, centered in its bounds. On each draw, the drawable takes the button's
 * drawable state and is shrunk uniformly only when it is larger than the view.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.belrotor.ioslikeui.StyleableAttrs;

/**
 * A {@link RadioButton} whose corresponding images displays at its center
 *
 */
public class CenteredRadioImageButton extends RadioButton 
{
	public CenteredRadioImageButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		TypedArray attributeArray = context.obtainStyledAttributes(
		        attrs, StyleableAttrs.RadioImageButton, 0, 0);
		// index of the image attribute
		image = attributeArray.getDrawable(1);
		// A transparent button drawable removes the default radio circle, so the centered image is
		// the only visible mark.
		setButtonDrawable(android.R.color.transparent);
		attributeArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (image != null)
		{
			image.setState(getDrawableState());
			int imgHeight = image.getIntrinsicHeight();
			int imgWidth = image.getIntrinsicWidth();
			
			int width = getWidth();
			int height = getHeight();
			
			float sf = 1;
			// The image is only ever shrunk. For example, a 96x48 image in a 64x64 view gives sf =
			// min(0.667, 1.333) = 0.667, which draws it at 64x32 with left 0 and top 16.
			if (imgWidth > width || imgHeight > height)
			{
				sf = Math.min((float)width / imgWidth, (float)height / imgHeight);
			}
			
			// Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
			int left = (int)((width - imgWidth * sf) * 0.5f + 0.5f);
			int top = (int)((height - imgHeight * sf) * 0.5f + 0.5f);
			image.setBounds(left, top, (int)(left + imgWidth * sf), (int)(top + imgHeight * sf));
			
			image.draw(canvas);
		}
	}
		
	Drawable image;
}
