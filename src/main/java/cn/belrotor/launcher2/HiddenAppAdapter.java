/*
 * List adapter that shows the SimpleAdapter data rows first and then extra rows, each inflated
 * from layoutRes with one icon from the extra array. A private tag marks the views built for extra
 * rows. Tagged views are never handed to SimpleAdapter for reuse, and untagged views are never
 * reused for extra rows.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher6i.R;

class HiddenAppAdapter extends SimpleAdapter {
	private Object viewTag = new Object();
	final HiddenAppSetting setting;
	private LayoutInflater inflater;
	private int extraCount;
	private int[] extraIcons;
	private int layoutRes;

	public HiddenAppAdapter(HiddenAppSetting setting, Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int[] extra, int layoutRes) {
		super(context, data, resource, from, to);
        this.setting = setting;
		extraCount = extra.length;
		extraIcons = extra;
		this.layoutRes = layoutRes;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// With 5 data rows and 2 extra icons, the list has 7 positions.
		return super.getCount() + extraCount;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View rv = null;
		int pos = super.getCount();
		// Continuing that example, position 5 maps to extraIcons[0] and position 6 to
		// extraIcons[1].
		if (position >= pos) {
			if(convertView == null || convertView.getTag() != viewTag) {
				rv = inflater.inflate(layoutRes, parent, false);
				rv.setTag(viewTag);
			} else {
				rv = convertView;
			}
			ImageView logo = (ImageView)rv.findViewById(R.id.logo);
			if(logo != null) {
				logo.setImageResource(extraIcons[position - pos]);
			}
		}
		else {
			// A recycled extra-row view is passed as null, so SimpleAdapter builds a fresh view
			// instead of binding data into one inflated from layoutRes.
			if(convertView != null && convertView.getTag() == viewTag) 
				rv = super.getView(position, null, parent);
			else rv = super.getView(position, convertView, parent);
		}
		
		return rv;
	}

}
