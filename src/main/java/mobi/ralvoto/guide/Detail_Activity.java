/*
 * Full-screen screen showing one image. onCreate reads the string stored under detailIconKey and a
 * screen mode from the intent, sizes the views and starts a frame animation. It then runs a
 * LoadDetailTask on a new thread, which fills bitmap and posts to handler. layoutViews recomputes
 * margins from the display size on create and on each configuration change. A tap on the image or
 * the back key closes the screen.
 */
package mobi.ralvoto.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.ralvoto.guide.support.GuideConstants;

public class Detail_Activity extends MultiLanguageBaseActivity {

	TextView titleView;
	ImageView imageView;

	ImageView animatedView;
	LinearLayout container;
	private int screenWidth;
	private int screenHeight;
	private int screenMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(GuideLayouts.DETAIL);

		Intent intent = getIntent();

		
		String url = intent.getStringExtra(GuideConstants.detailIconKey);
		
		// A missing extra gives 0, which locks the screen to portrait.
		screenMode = intent.getIntExtra("screen_mode", 0);
		Log.e("bb","screen_mode-2->"+screenMode);
		if(screenMode==0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		container = (LinearLayout) findViewById(GuideIds.CONTAINER);

		// Must run before the lines below, since it looks up animatedView and imageView.
		layoutViews();

		// The cast requires the view's background to be an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) animatedView.getBackground();
		animation.start();
		new Thread(new LoadDetailTask(this, url)).start();
		imageView.setOnTouchListener(new DetailTouchListener(this));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutViews();
	}

	private void layoutViews() {

		DisplayMetrics metricsContent = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metricsContent);

		screenWidth = metricsContent.widthPixels;
		screenHeight = metricsContent.heightPixels;

		titleView = (TextView) findViewById(GuideIds.TITLE);
		animatedView = (ImageView) findViewById(GuideIds.ANIMATED_VIEW);

		// On a 720 by 1280 portrait display, titlePx is 58 and bodyPx is 200, so the image gets 82
		// px above and below. On 1280 by 720 landscape, titlePx is 104, which gives 416 px side
		// margins.
		int titlePx = (int) (screenWidth / 12.3f);
		int bodyPx = (int) (screenHeight / 6.4f);

		imageView = (ImageView) findViewById(GuideIds.IMAGE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.setMargins(titlePx * 4, 0, titlePx * 4, 0);
			imageView.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			// On small screens, a 480 px height gives a bodyPx of 75 and margins of 9. At 358 px
			// or less, bodyPx is below 56 and the margins drop to 0.
			if (bodyPx < 80) {
				if (bodyPx / 2 - 28 < 0) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(0, bodyPx / 2 - 28, 0, bodyPx / 2 - 28);
				}

			} else {
				params.setMargins(0, bodyPx / 2 - 18, 0, bodyPx / 2 - 18);
			}
			imageView.setLayoutParams(params);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animatedView.getLayoutParams();

		// Puts the animated view's top 40 px above the vertical middle, e.g. 600 px on a 1280 px
		// display.
		params.setMargins(0, screenHeight / 2 - 40, 0, 0);
		animatedView.setLayoutParams(params);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created together with the activity instance, before onCreate runs; LoadDetailTask writes
	 * bitmap from its thread and then sends this handler a message.
	 */
	Handler handler = new DetailHandler(this);
	Bitmap bitmap;
}
