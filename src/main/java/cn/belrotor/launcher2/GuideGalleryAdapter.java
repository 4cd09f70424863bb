/*
 * Supplies full-size image views for a guide gallery: one per drawable resource id, plus one
 * trailing position that gets no image. Each position also serves as its item value and item id,
 * and recycled views are reused directly.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GuideGalleryAdapter extends BaseAdapter {

    final GuidedFollower follower;
    
    private Context context;
    private int[] images;
	
	public GuideGalleryAdapter(GuidedFollower follower, Context context, int[] images){
        this.follower = follower;
		this.context = context;
		this.images = images;
	}
	
	@Override
	public int getCount() {
		// The extra slot means 3 images give 4 positions. Position 3 falls outside the array, so
		// no resource is set for it.
		return images.length+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The cast holds for views this adapter produces, since it only ever creates ImageViews.
		if (convertView != null) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
		}
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		
		imageView.setBackgroundColor(0x00000000);
		if(position<images.length)
			imageView.setImageResource(images[position]);
        
		return imageView;
	}

}
