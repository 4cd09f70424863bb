/*
 * Layout factory that takes over only views whose text attribute is a resource reference. It
 * creates the view from the android.widget. or android.view. package and sets its text with
 * context.getString through a reflected setText(CharSequence). Returning null hands the view back
 * to the inflater's normal path.
 */
package mobi.ralvoto.dialog.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates views whose "text" attribute is a resource reference and sets
 * their text from the context's resources.
 */
final class TextViewFactory implements LayoutInflater.Factory {
    final String[] packagePrefixes = {
            "android.widget.",
            "android.view."
    };

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
    	int textId = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("text".equals(attrs.getAttributeName(i))) {
                String textKey = attrs.getAttributeValue(i);
                // Compiled layouts give references as "@" followed by the decimal ID. A literal
                // string leaves textId at 0, and only the first text attribute is read.
                if (textKey.startsWith("@")) {
                    textId = Integer.parseInt(textKey.substring(1));
                }
                break;
            }
        }
        if (textId == 0) {
            return null;
        }
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // A short tag like TextView is tried as android.widget.TextView, then as
        // android.view.TextView; an exception moves on to the next prefix.
        for (String prefix : packagePrefixes) {
            try {
                view = inflater.createView(name, prefix, attrs);
                if (view != null) {
                    break;
                }
            } catch (InflateException ex) {
                // try the next prefix
            } catch (ClassNotFoundException ex) {
                // try the next prefix
            }
        }
        if (view == null) {
            return null;
        }

        Method setTextMethod;
        try {
            setTextMethod = view.getClass().getMethod("setText", CharSequence.class);
        } catch (SecurityException ex) {
            return view;
        } catch (NoSuchMethodException e) {
            return view;
        }
        if (setTextMethod == null) {
            return view;
        }
        // A failure here leaves the view without the text but still returns it, so inflation
        // continues.
        try {
            setTextMethod.invoke(view, context.getString(textId));
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return view;
    }
};
