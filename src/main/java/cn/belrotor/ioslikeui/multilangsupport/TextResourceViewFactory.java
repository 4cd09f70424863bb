/*
 * A LayoutInflater factory that handles only views whose first "text" attribute is a resource
 * reference. It builds such a view by trying the android.widget and android.view packages, then
 * sets its text through a reflective setText(CharSequence) call using context.getString, so the
 * text comes from whatever resources that context returns. LanguageManager hands out one shared
 * instance while language resources are loaded.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class TextResourceViewFactory implements LayoutInflater.Factory
{
	final String[] packagePrefixes = {"android.widget.", "android.view."};
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) 
	{
		int textId = 0;
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			// only the first "text" attribute is considered
			if ("text".equals(attrs.getAttributeName(i)))
			{
				String val = attrs.getAttributeValue(i);
				if (val.startsWith("@"))
				{
					// A reference value such as "@2131034112" gives that number as textId, while a
					// literal such as "Hello" leaves textId at 0.
					textId = Integer.parseInt(val.substring(1));
				}
				break;
			}
		}
		
		// Returning null makes the inflater build the view its usual way.
		if (textId == 0)
		{
			return null;
		}
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ret = null;
		// A prefix whose class lookup or inflation fails moves on to the next one. The first view
		// that is created ends the loop, even if setting its text fails.
		for (String prefix : packagePrefixes)
		{
			try
			{
				ret = inflater.createView(name, prefix, attrs);
				if (ret == null)
				{
					continue;
				}
				
				try
				{
					Method setText = ret.getClass().getMethod("setText", CharSequence.class);
					if (setText != null)
					{
						// The text is read through the context, so the context's getResources
						// decides which language appears.
						setText.invoke(ret, context.getString(textId));
					}
				}
				catch (SecurityException e)
				{
					
				} 
				catch (NoSuchMethodException e) 
				{
					
				} 
				catch (IllegalArgumentException e) 
				{
					
				}
				catch (IllegalAccessException e) 
				{
					
				} 
				catch (InvocationTargetException e) 
				{
					
				}
				
				break;
			}
			catch (InflateException ex)
			{
				
			} 
			catch (ClassNotFoundException e) 
			{
				
			}
		}
		
		return ret;
	}
	
}
