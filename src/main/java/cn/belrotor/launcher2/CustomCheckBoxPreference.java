/*
 * Check-box preference whose summary line turns red while checked and is reset to the small text
 * appearance while unchecked.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mobi.ralvoto.launcher6i.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {

	public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCheckBoxPreference(Context context) {
		super(context);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		boolean isChecked = isChecked();
		Resources r = view.getResources();
		TextView summaryView = (TextView)view.findViewById(android.R.id.summary);
		if (null != summaryView) {
			if (isChecked) {
				summaryView.setTextColor(r.getColor(R.color.red));
			} else {
				summaryView.setTextAppearance(getContext(), android.R.attr.textAppearanceSmall);
			}
		}
	}

}
