/*
 * Finishes the hosting activity when the gallery's selected position equals the length of
 * GuidedFollower.EMPTY_ARRAY; other selections and clearing the selection do nothing.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
	final CustomGallery gallery;
	
	GalleryItemSelectListener(CustomGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		// Reads the gallery's own selection rather than the position argument; the gallery's
		// context must be an Activity, or the cast fails.
		if(gallery.getSelectedItemPosition() == GuidedFollower.EMPTY_ARRAY.length) {
			((Activity) gallery.getContext()).finish();
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
