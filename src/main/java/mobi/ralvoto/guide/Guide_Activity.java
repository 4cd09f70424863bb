/*
 * Shows a list of apps grouped under section headers, with an overall completion percentage.
 * onCreate binds the views, shows a loading dialog, asks GuideManager to load guides through
 * handler and starts a FetchNotificationTask thread. It also stores the activity in a static field
 * of apkDownLoaderService. On every resume, refreshProgress rebuilds items from pageAdapter and
 * recomputes the percentage and its colour. Leaving goes through exitToTarget, which opens the
 * activity named by mainClassName, or finishes when none was given.
 */
package mobi.ralvoto.guide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.AppListAdapter;
import mobi.ralvoto.guide.apps.AppListResult;
import mobi.ralvoto.guide.notification.NotificationCache;
import mobi.ralvoto.guide.loader.GuideManager;
import mobi.ralvoto.guide.service.apkDownLoaderService;
import mobi.ralvoto.guide.support.GuideConstants;
import mobi.ralvoto.guide.support.LoadingDialog;

public class Guide_Activity extends MultiLanguageBaseActivity {

	/**
	 * Read by refreshProgress for the self-upgrade entry, the apps and the featured apps; onCreate
	 * creates it empty.
	 */
	AppListResult pageAdapter;

	SharedPreferences versionPrefs;
	NotificationCache notificationCache;

	LoadingDialog loadingDialog;

	private final String prefsName = "version";

	private int progressColor;

	Bitmap backgroundBitmap;

	ListView listView;
	private Button installButton;
	private RelativeLayout contentContainer;
	private TextView headerLabel;
	private TextView percentLabel;
	private TextView retryView;
	private RelativeLayout installLayout;
	
	TextView percentText;

	private int screenWidth;
	private int screenHeight;


	private AppListAdapter listAdapter;

	String mainClassName;

	Bitmap placeholderBitmap;

	/**
	 * totalSize sums the percent values of every listed entry, and completedSize sums those
	 * counted as done; refreshProgress resets both.
	 */
	private int totalSize = 0;

	private int completedSize ;

	String appId, appTitle, appDescription, appIconUrl;

	/** The package of the app that the banner offers, and its icon. */
	String packageName;

	Bitmap iconBitmap;

	String extraText;

	String statusLabel;
	
	/**
	 * The same list instance is handed to AppListAdapter, so the clears and adds in
	 * refreshProgress change what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList items;

	String downloadUrl;

	private ImageView bannerImage;

	private TextView bannerTitle,bannerDescription;

	private int screenMode=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(GuideLayouts.GUIDE);

		DisplayMetrics metricsContent = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metricsContent);

		screenWidth = metricsContent.widthPixels;
		screenHeight = metricsContent.heightPixels;


		// A static reference, overwritten each time this activity is created.
		apkDownLoaderService.hostActivity = this;

		Intent intent = getIntent();
		
		// Without an intent there is no target class, and the screen mode falls back to 0, the
		// portrait lock.
		if (intent != null) {
			mainClassName = intent.getStringExtra(GuideConstants.mainClassKey);
			screenMode = intent.getIntExtra("screen_mode", 0);
		} else {
			mainClassName = null;
			screenMode = 0;
		}
		
		if(screenMode==0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Must exist before AppListAdapter is built below and before the first onResume.
		items = new ArrayList<Object>();
		versionPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		pageAdapter = new AppListResult();
		listView = (ListView)findViewById(GuideIds.LIST);
		percentText = (TextView)findViewById(GuideIds.PERCENT);
		retryView = (TextView)findViewById(GuideIds.RETRY_VIEW);
		retryView.setOnClickListener(new RetryClickListener(this));
		percentLabel = (TextView)findViewById(GuideIds.PERCENT_LABEL);
		headerLabel = (TextView)findViewById(GuideIds.HEADER_LABEL);
		contentContainer = (RelativeLayout)findViewById(GuideIds.CONTENT_CONTAINER);
		backgroundBitmap = ((BitmapDrawable)getResources().getDrawable(GuideDrawables.BACKGROUND)).getBitmap();

		//首先加载default text
		statusLabel = getResources().getString(GuideStrings.DEFAULT_TEXT);

		installButton = (Button)findViewById(GuideIds.INSTALL_BUTTON);
		// A value of 190 out of 255 leaves the button background partly transparent.
		installButton.getBackground().setAlpha(190);
		installButton.setOnClickListener(new InstallClickListener(this));

		listAdapter = new AppListAdapter(this,items,mainClassName,screenMode);
		listView.setAdapter(listAdapter);

		loadingDialog = LoadingDialog.show(this, getResources().getString(GuideStrings.LOADING_MESSAGE), false);
		
		Button cancelButton = (Button)loadingDialog.findViewById(GuideIds.DIALOG_CANCEL_BUTTON);
		
		cancelButton.setOnClickListener(new DialogCancelListener(this));
		
		// The handler field is initialised with the instance, so it is already set when passed
		// here.
		GuideManager.getInstance(this).loadGuides(handler, versionPrefs);
		
		installLayout = (RelativeLayout)findViewById(GuideIds.INSTALL_LAYOUT);
		
		bannerImage = (ImageView)findViewById(GuideIds.BANNER_IMAGE);
		bannerDescription = (TextView)findViewById(GuideIds.BANNER_DESCRIPTION);
		bannerTitle = (TextView)findViewById(GuideIds.BANNER_TITLE);
		
		// The banner layout and the install button share the same click behaviour.
		installLayout.setOnClickListener(new InstallClickListener(this));
		loadingDialog.setListener(new FinishCallback(this));
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();

		} else {
			layoutPortrait();
		}
		notificationCache = NotificationCache.getInstance(this.getApplicationContext());
		startLoadingThread();

	}

	/**
	 * Touches views, so callers must be on the UI thread.
	 */
	void setTexts(String title, String description){
		bannerTitle.setText(title);
		bannerDescription.setText(description);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics metricsContent = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metricsContent);

		screenWidth = metricsContent.widthPixels;
		screenHeight = metricsContent.heightPixels;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();

		} else {
			layoutPortrait();
		}

	}
	/**
	 * Sets the banner image view, not the window background.
	 */
	void setBackgroundBitmap(Bitmap image){
		bannerImage.setImageBitmap(image);
	}
	
	private void startLoadingThread() {
	
		new Thread(new FetchNotificationTask(this)).start();
	}

	Handler handler = new GuideHandler(this);

	@Override
	protected void onResume() {
		// Runs on every resume, the first one included, so the list is rebuilt each time the
		// screen comes back.
		refreshProgress();
		super.onResume();
	}

	final void refreshProgress(){
		// Example: a self-upgrade at 20, an app A at 30 counted as done and an app B at 50 not
		// done give a totalSize of 100 and a completedSize of 50, so 50% in orange. The
		// self-upgrade entry always counts as done.
		items.clear();
		totalSize=0;
		completedSize=0;
		//生成指定格式的数据列表,并根据不同的类型做相应的进度加乘
		
		 AppInfo self = pageAdapter.getSelfUpgrade();
		 if(self!=null){
			 AppInfo app = new AppInfo();
			 app.setTitle(getResources().getString(GuideStrings.SECTION_ONE));
			 app.setType(GuideConstants.stateZero);			 
			 items.add(app);
			 
			 // Integer.valueOf throws NumberFormatException when the percent string is not a whole
			 // number.
			 totalSize= completedSize=Integer.valueOf(self.getPercent());
			 items.add(self);
		 }
		ArrayList<AppInfo> apps = pageAdapter.getApps();
		if(apps!=null&&apps.size()!=0){
			 AppInfo app = new AppInfo();
			 app.setTitle(getResources().getString(GuideStrings.SECTION_TWO));
			 app.setType(GuideConstants.stateOne);
			 items.add(app);
			for(int i =0 ;i<apps.size();i++){
				totalSize += Integer.valueOf(apps.get(i).getPercent());
				items.add(apps.get(i));
				// Any install status other than typeOne counts the app as done.
				if(!apps.get(i).getInstallStatus(getPackageManager(), this).equals(GuideConstants.typeOne)){
					completedSize += Integer.valueOf(apps.get(i).getPercent());
				}
			}
		}
		
		ArrayList<AppInfo> featured = pageAdapter.getFeatured();
		if(featured!=null&&featured.size()!=0){
			 AppInfo app = new AppInfo();
			 app.setTitle(getResources().getString(GuideStrings.SECTION_THREE));
			 app.setType(GuideConstants.stateTwo);
			 items.add(app);
			
			for(int i =0 ;i<featured.size();i++){
				totalSize += Integer.valueOf(featured.get(i).getPercent());
				items.add(featured.get(i));
				
				if(!featured.get(i).getInstallStatus(getPackageManager(), this).equals(GuideConstants.typeOne)){
					completedSize += Integer.valueOf(featured.get(i).getPercent());
				}
			}
		}
		
		//在刷新数据的基础上，重新算占比
		if(items.size()>0){
			// Percents are rewritten in place as shares of totalSize, so a later refresh sums
			// those shares rather than the original values.
			for(int i =0 ;i<items.size();i++){
				computePercent((AppInfo)items.get(i));
			}
		}
		
		// With no entries, 0/0f is NaN, which casts to 0, so the label reads 0%. Otherwise the
		// fraction is truncated, e.g. 2 of 3 gives 66.
		int percent = (int) ((completedSize/(float)totalSize)*100);
		percentLabel.setText(percent+"%");
		setProgressColor(percent);
		percentLabel.setTextColor(progressColor);
		
		listAdapter.notifyDataSetChanged();
		setListViewHeight(listView);
	}
	
	@Override
	public void finish() {
		// The loading dialog is cancelled before finishing so its window does not outlive the
		// activity.
		if(loadingDialog!=null&&loadingDialog.isShowing()==true)
			loadingDialog.cancel();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(loadingDialog!=null&&loadingDialog.isShowing()==true)
			loadingDialog.cancel();
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// After the dialog is cancelled and exitToTarget runs, the key still goes on to the
			// superclass.
			if(loadingDialog!=null&&loadingDialog.isShowing()==true)
				loadingDialog.cancel();
			exitToTarget();
		}
		return super.onKeyDown(keyCode, event);
	}

	final void exitToTarget(){
		// The target class is looked up inside this app's own package, and in this branch the
		// activity does not finish itself.
		if (mainClassName != null) {
			Intent newIntent = new Intent();

			newIntent.setComponent(new ComponentName(getPackageName(), mainClassName));

			startActivity(newIntent);

		} else {
			finish();
		}
		
	}
	
	/**
	 * Sizes the list so all rows fit. Each step adds the larger of the previous and the current
	 * row's measured height. Then the dividers and two and a half times the last row's height are
	 * added. With rows of 40, 100 and 60 this gives 40 + 100 + 100 = 240, plus two dividers, plus
	 * 150. With no rows the result is minus one divider height.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;

		int maxHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified size specs, so each row reports its natural height.
			listItem.measure(0, 0);
			maxHeight = Math.max(maxHeight, listItem.getMeasuredHeight());
			totalHeight += maxHeight;
			maxHeight = listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+(maxHeight*5/2);
		listView.setLayoutParams(params);
		
	}

	private void layoutLandscape() {

		// Centres a column as wide as the screen height, e.g. 280 px on each side of a 1280 by 720
		// display.
		int marginSide = (screenWidth - screenHeight) / 2;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
		params.setMargins(marginSide, 0, marginSide, 0);

		contentContainer.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) headerLabel.getLayoutParams();
		// On 1280 by 720 this gives 46 px left, 20 px top and 327 px right, and the percent label
		// below gets 45 px top and 195 px right.
		params.setMargins(dpToPx(screenWidth / 28f, 1.0f), 20,
				dpToPx(screenHeight / 2.2f, 1.0f), 0);
		headerLabel.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) percentLabel.getLayoutParams();

		params.setMargins(0, dpToPx(screenWidth / 28.3f, 1.0f), dpToPx(screenHeight / 3.7f,
				1.0f), 0);
		percentLabel.setLayoutParams(params);

	}

	private void layoutPortrait() {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		contentContainer.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) headerLabel.getLayoutParams();

		// Displays 480 px tall or less use a larger divisor for the top margin: 480/188 rounds to
		// 3 px, while 1280/88 gives 15 px.
		if (screenHeight <= 480) {

			params.setMargins(dpToPx(screenWidth / 30f, 1.0f), dpToPx(screenHeight / 188f, 1.0f), dpToPx(screenWidth / 2.2f, 1.0f), 0);
		} else {

			params.setMargins(dpToPx(screenWidth / 30f, 1.0f), dpToPx(screenHeight / 88f, 1.0f), dpToPx(screenWidth / 2.2f, 1.0f), 0);
		}

		headerLabel.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) percentLabel.getLayoutParams();
		params.setMargins(0, dpToPx(screenHeight / 28.3f, 1.0f), dpToPx(screenWidth / 3.7f, 1.0f), 0);
		percentLabel.setLayoutParams(params);

	}

	/**
	 * 根据这个总数，去算每项的占比
	 * */
	private void computePercent(AppInfo item) {
		//当两者都未更新时，应该为0，避免异常
		if(totalSize!=0){
			// Entries whose percent is null are left unchanged.
			if(item.getPercent()==null){
				
			}else{
				// Each share is truncated to a whole number: 30 of 100 gives 30, but 1 of 300
				// gives 0, so the shares can add up to less than 100.
				item.setPercent(String.valueOf((int) (((float)Integer.valueOf(item.getPercent())/(float)totalSize)*100)));
			}
			
		}
		
	}

	private void setProgressColor(int percent){
		
		// The bands are under 30, 30 to 59, and 60 and up.
		if(percent<30){
			// red
			progressColor  = 0xffff2121;
		}else if(percent<60){
			// orange
			progressColor =0xffffa400;
		}else {
			// green
			progressColor =0xff40de5a;
		}
	}
	
	/**
	 * Divides by d and adds 0.5 before truncating, which rounds positive values to the nearest
	 * integer. Every caller passes 1.0f, so it only rounds, e.g. 45.71 gives 46.
	 */
	public int dpToPx(float dp, float d) {
		int px = (int) ((dp / d) + 0.5f);
		return px;
	}

}
