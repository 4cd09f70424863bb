/*
 * Screen for browsing, applying and uninstalling themes, with a grid of previews and a gallery of
 * one theme's preview images. Tapping a grid item records selectedIndex under lock, marks the
 * package in the adapter and switches to the gallery. Apply writes the choice to the "settings"
 * preferences and finishes with RESULT_OK. Delete launches the system uninstall screen, and
 * onResume reloads the list if that package is gone. The themes list is shared with the grid
 * adapter and LoadThemesTask. clearThemes cancels the task, recycles every entry and empties the
 * list before the activity finishes.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.theme.manager.DimenRes;
import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.ManagerLayouts;
import cn.belrotor.theme.manager.StringRes;
import cn.belrotor.theme2.ThemeInfo;
import cn.belrotor.theme2.ThemeScanner;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;

public class ThemeManagerActivity extends MultiLanguageBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ThemeManagerActivity";

	/**
	 * Static, so it outlives this instance; set only just before finishing with RESULT_OK.
	 */
	static boolean themeApplied = false;

	private LayoutInflater inflater;
	SharedPreferences prefs;

	private RelativeLayout galleryContainer;
	private Button applyButton, deleteButton;
	private IPhoneNavigationLayout navigationLayout;
	private TextView titleView;
	private ThemePreviewGridView gridView;
	private ThemePreviewGalleryView galleryView;
	ThemePreviewGridAdapter gridAdapter;
	private int screenWidth; 
	private boolean galleryShown;
	/**
	 * Cache of gallery page views, indexed by page position and reused across galleries.
	 */
	private ArrayList imageViews;
	private LinearLayout galleryHeader;
	/**
	 * This flag and pendingPackage link uninstallTheme to the onResume that follows the system
	 * uninstall screen.
	 */
	private boolean awaitingUninstall = false;
	private String pendingPackage = null;
	private Toast toast = null;
	/**
	 * Guards selectedIndex and the bounds-checked reads from themes that use it.
	 */
	Object lock;
	ArrayList themes;
	int selectedIndex;
	private LoadThemesTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(LayoutRes.themeManager);
		final Resources res = this.getResources();
		screenWidth = 0;
		galleryShown = false;
		awaitingUninstall = false;
		pendingPackage = null;
		lock = new Object();
		themes = new ArrayList();
		inflater = LayoutInflater.from(this);

		// The same file and keys are written in onClick when a theme is applied.
		prefs = this.getSharedPreferences("settings", MODE_PRIVATE);

		galleryContainer = (RelativeLayout) findViewById(IdRes.galleryContainer); 
		DivideLayout container = (DivideLayout) findViewById(IdRes.divideLayout);
		applyButton = (Button) findViewById(IdRes.applyButton); 
		deleteButton = (Button) findViewById(IdRes.deleteButton);
		container.setSpaceGrid((int)res.getDimension(DimenRes.gridSpacing));
		container.setSpaceHorizontal((int)res.getDimension(DimenRes.horizontalSpacing));
		container.setSpaceVertical((int)res.getDimension(DimenRes.verticalSpacing));

		navigationLayout = (IPhoneNavigationLayout)findViewById(IdRes.navigationLayout);
		titleView = new TextView(this);
		titleView.setTextColor(0xffffffff);
		titleView.setShadowLayer(0.5f, 0, -2, Color.argb(255, 0, 0, 0));
		titleView.setText(StringRes.defaultTitle);
		titleView.setTextSize(res.getDimension(DimenRes.titleTextSize));
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER;
		titleView.setLayoutParams(llp);
		navigationLayout.setMidView(titleView);

		gridView = (ThemePreviewGridView) findViewById(IdRes.gridView);
		gridAdapter = new ThemePreviewGridAdapter(this, themes); 
		gridView.setAdapter(gridAdapter);

		galleryView = (ThemePreviewGalleryView) findViewById(IdRes.galleryView);
		galleryView.setPaddingTop((int)res.getDimension(DimenRes.galleryPaddingTop));
		galleryView.setAspect(res.getInteger(ManagerLayouts.previewAspect));
		galleryView.setPageHeight((int)res.getDimension(DimenRes.pageHeight));
		galleryHeader = null;
		imageViews = new ArrayList();

		// -1 means nothing selected; every reader checks selectedIndex < 0 before indexing into
		// themes.
		selectedIndex = -1;
		String theme = prefs.getString("current_theme", null);
		gridAdapter.setCurrentPackage(theme);
		loadTask = new LoadThemesTask(this);
		// An IllegalStateException while starting the load is logged rather than thrown, so the
		// screen still opens with an empty list.
		try {
			loadTask.execute((Object)null);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}

		applyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(themes == null){
			return;
		}
		// Taps past the end of the list, such as while it is still loading, are ignored.
		if(position > themes.size() - 1){
			return;
		}
		ThemeInfo info = (ThemeInfo)themes.get(position);
		synchronized(lock){
			this.selectedIndex = position;
		}
		gridAdapter.setCurrentPackage(info.packagePattern);
		toggleView();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(applyButton)){
			ThemeInfo info;
			// The entry is copied out under lock so the preference writes below run outside it.
			synchronized(lock){
				if(themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1){
					return;
				}
				info = (ThemeInfo)themes.get(selectedIndex);
			}
			themeApplied = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("current_theme", info.packagePattern);
			// current_maker is stored only for a positive previewIndex and removed otherwise, so
			// no value from an earlier theme is left behind.
			if(info.previewIndex > 0){
				editor.putInt("current_maker", info.previewIndex);
			}else{
				editor.remove("current_maker");
			}
			editor.putBoolean("current_changed", true);
			editor.putBoolean("change_theme", true);
			// commit writes synchronously, so the preferences are saved before the activity
			// finishes.
			editor.commit();
			this.clearThemes();
			this.setResult(RESULT_OK);
			finish();
		}else if(v.equals(deleteButton)){
			ThemeInfo info;
			synchronized(lock){
				if(themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1){
					return;
				}
				info = (ThemeInfo)themes.get(selectedIndex);
			}
			this.uninstallTheme(info.packagePattern);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taken from the display rather than from a view, so it is known even before the gallery
		// has been laid out.
		screenWidth = metrics.widthPixels;
		galleryView.setAspect(getResources().getInteger(ManagerLayouts.previewAspect));
		Resources res = this.getResources();
		DivideLayout container = (DivideLayout) findViewById(IdRes.divideLayout);
		// The spacings are read again because the dimension resources can differ for the new
		// configuration.
		container.setSpaceGrid((int)res.getDimension(DimenRes.gridSpacing));
		container.setSpaceHorizontal((int)res.getDimension(DimenRes.horizontalSpacing));
		container.setSpaceVertical((int)res.getDimension(DimenRes.verticalSpacing));
		synchronized(lock){
			gridAdapter.selectItem(selectedIndex);
		}
		if(galleryShown){
			// Rebuilding the gallery resizes its pages to the new screenWidth.
			showGallery();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// In gallery mode Back only returns to the grid and is consumed; otherwise the themes
			// are released before finishing.
			if(galleryShown){
				showGrid();
				return true;
			}
			clearThemes();
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(awaitingUninstall){
			awaitingUninstall = false;
			// The list is reloaded only if the uninstall actually removed the package;
			// pendingPackage is cleared either way.
			if(!isPackageInstalled(pendingPackage)){
				reloadThemes();
			}
			pendingPackage = null;
		}
	}

	private void clearThemes(){
		// The loading task is cancelled before the list is emptied.
		if(loadTask != null){
			loadTask.cancel(true);
		}
		// Each entry's recycle is called before its reference is dropped by clear.
		synchronized(themes){
			for(int i = 0; i < themes.size(); i++){
				((ThemeInfo)themes.get(i)).recycle();
			}
			themes.clear();
		}
		gridView.setVisibility(View.GONE);
		galleryView.setVisibility(View.GONE);
		galleryView.removeAllViews();
		imageViews.clear();
	}

	private void toggleView(){
		if(galleryShown){
			showGrid();
		}else{
			showGallery();
		}
	}

	private void showGrid(){
		galleryView.setFocusable(false);
		galleryContainer.setVisibility(View.GONE);
		gridView.setFocusable(true);
		gridView.setVisibility(View.VISIBLE);
		titleView.setText(StringRes.defaultTitle);
		galleryShown = false;
	}

	/**
	 * The gallery is filled before its container is made visible.
	 */
	private void showGallery(){
		gridView.setFocusable(false);
		gridView.setVisibility(View.GONE);
		galleryView.setFocusable(true);
		populateGallery();
		galleryContainer.setVisibility(View.VISIBLE);
		galleryShown = true;
	}

	private void populateGallery(){
		ThemeInfo info;
		synchronized(lock){
			// With no valid selection the gallery is left as it was, but the mode still switches.
			if(themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1){
				return;
			}
			info = (ThemeInfo)themes.get(selectedIndex);
		}
		titleView.setText(info.themeName);
		galleryView.removeAllViews();
		if(galleryHeader == null){
			// Inflated at most once and kept; this method only creates it and never adds it to the
			// gallery.
			galleryHeader = (LinearLayout) inflater.inflate(LayoutRes.galleryHeader, null);
		}

		ArrayList bitmaps = info.previewBitmaps;
		// Pages are requested in order 0, 1, 2 …, which getImageView relies on to grow its cache
		// one view at a time.
		for(int i = 0; i < bitmaps.size(); i++){ 
			if(bitmaps.size() > 0){
				ImageView iv = getImageView(i);
				iv.setImageBitmap((Bitmap)bitmaps.get(i));
				galleryView.addView(iv);
			}
		}
		// screenWidth stays 0 until a configuration change, so until then the gallery's own width
		// is used.
		if(screenWidth <= 0){
			screenWidth = galleryView.getWidth();
		}
		galleryView.resetPageWidth(screenWidth);
	}

	private ImageView getImageView(int position){
		ImageView iv;
		// A new view is inflated only when position equals the cache size. Example: with 2 cached
		// views, position 2 inflates a view and stores it at index 2, while position 1 reuses the
		// view already cached there.
		if((imageViews.size() - 1) < position){
			iv = (ImageView) inflater.inflate(LayoutRes.galleryItem, null);
			imageViews.add(iv);
		}else{
			iv = (ImageView) imageViews.get(position);
		}
		return iv;
	}

	final void refreshGrid(){
		// The adapter is only notified while the grid is showing.
		if(!galleryShown){
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	private void uninstallTheme(String pkg){
		 if(pkg == null){
			 return;
		 }
		 // Packages reported by ThemeScanner.isThemePackage are refused with a toast instead of
		 // being uninstalled.
		 if(ThemeScanner.isThemePackage(this, pkg)){
			 this.showToast(StringRes.cannotUninstall);
		 }else{
			 Uri packageUri = Uri.parse("package:" + pkg);
			 Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			 // Both fields are set before the uninstall screen opens, so they are in place when
			 // onResume runs on return.
			 awaitingUninstall = true;
			 pendingPackage = pkg;
			 try {
				 this.startActivity(uninstallIntent);
			 } catch (Exception e) {
				 Log.e(TAG, e.toString());
				 // If the uninstall screen cannot be started, the flag is reset so onResume does
				 // not check the package.
				 awaitingUninstall = false;
			 }
		 }
	}

	private void reloadThemes(){
		try {
			this.showGrid();
			// The running load is cancelled and a new task object is started; an
			// IllegalStateException is logged.
			loadTask.cancel(true);
			loadTask = new LoadThemesTask(this);
			loadTask.execute((Object)null);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void showToast(int resource){
		// An earlier toast still showing is cancelled, so messages replace each other instead of
		// queueing.
		if(toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(this, resource, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private boolean isPackageInstalled(String packageName){
		boolean installed = false;
		PackageManager pm = this.getPackageManager();
		try {
			// getPackageInfo signals an absent package with NameNotFoundException, which leaves
			// installed false.
			if(pm.getPackageInfo(packageName, 0) != null){
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// package is not installed
		}
		return installed;
	}
}
