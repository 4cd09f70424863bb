/*
 * Guide screen: a gallery whose adapter gets an empty int array, and one button that starts fading
 * at once, gets touch feedback from a second fade and hands its clicks to GuideCloseListener.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;

import mobi.ralvoto.launcher6i.R;

public class GuidedFollower extends Activity {

	static final int[] EMPTY_ARRAY = new int[0];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guided_follower);

		GuideGalleryAdapter adapter = new GuideGalleryAdapter(this, this, EMPTY_ARRAY);
		Gallery g = (Gallery) findViewById(R.id.gallery1);
		g.setAdapter(adapter);
		
		
		AlphaAnimation a1 = new AlphaAnimation(0.5f, 1.0f);
		a1.setDuration(200);
		// A repeat count of 1 plays this fade twice; it is passed to the touch listener instead of
		// being started here.
		a1.setRepeatCount(1);
		a1.setRepeatMode(Animation.RESTART);

		AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.5f);
		a2.setDuration(200);
		a2.setFillAfter(true);
		// Fades to half opacity five times in all, 200 ms each, and keeps the final
		// half-transparent state.
		a2.setRepeatCount(4);
		a2.setRepeatMode(Animation.RESTART);
		
		Button bt = (Button) findViewById(R.id.button1);
		bt.setOnTouchListener(new GuideTouchListener(GuidedFollower.this, a1, a2));
		bt.setOnClickListener(new GuideCloseListener(GuidedFollower.this));
		bt.startAnimation(a2);
	}
}
