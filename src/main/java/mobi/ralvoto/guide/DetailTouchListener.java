/*
 * Finishes the detail screen when a touch on the image is released. It returns true for every
 * event, including the down, which keeps the later up event coming to this listener.
 */
package mobi.ralvoto.guide;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {
	final Detail_Activity activity;

	DetailTouchListener(Detail_Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_UP :
				activity.finish();
				break;
			default :
				break;
		}
		return true;
	}

}
