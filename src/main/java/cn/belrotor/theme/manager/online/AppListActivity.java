/*
 * Shows installed theme apps in a pull-to-refresh list and opens the El_themeActivity of a tapped
 * app. A ThemeLoadTask is started with this activity and its Handler to load themes in the
 * background. The same Handler goes to an AppInstalledReceiver, so package broadcasts reach it
 * too. The package-private callbacks merge each reported AppInfo into appList, which the adapter
 * displays, and take states from ThemeHelper. The receiver is registered in onCreate and
 * unregistered in onDestroy, after cleanup has cancelled the task and released the entries.
 */
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.lib.IconSizes;
import cn.belrotor.lib.Logger;
import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.StringRes;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AppListActivity extends MultiLanguageBaseActivity implements
		AdapterView.OnItemClickListener, ActionCallback {

	private ListView appListView;

	private AppListAdapter adapter;

	private Handler handler;

	private Button confirmButton;

	private Button cancelButton;

	private TextView titleView;

	/**
	 * Package of the applied theme, re-read in each onResume; addOrUpdateApp compares reported
	 * packages against it.
	 */
	private String currentThemePackage;

	/**
	 * Raw list of AppInfo shared with the adapter; additions and cleanup synchronize on it.
	 */
	private ArrayList appList;

	/**
	 * Kept so that loadLocalApps can avoid a second concurrent load and cleanup can cancel it.
	 */
	private ThemeLoadTask loadTask;

	private AppInstalledReceiver installReceiver;

	private PackageManager packageManager;

	Context activityContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.appList);
		activityContext = this;
		packageManager = activityContext.getPackageManager();
		IconSizes.initFromContext(this);
		ImageLoadTask.release();
		appList = new ArrayList();
		// Extras are optional. When present, the pkg, cls and default_theme strings and the
		// pending_intent extra configure ThemeHelper; the extra becomes null if reading it as a
		// PendingIntent fails.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String packageName = bundle.getString("pkg");
			String className = bundle.getString("cls");
			String defaultThemePackage = bundle
					.getString("default_theme");
			PendingIntent intentStartLauncher;
			try {
				intentStartLauncher = (PendingIntent) bundle
						.getParcelable("pending_intent");
			} catch (Exception e) {
				e.printStackTrace();
				intentStartLauncher = null;
			}
			ThemeHelper.configure(packageName, className, defaultThemePackage,
					intentStartLauncher);
		}
		// The handler has to exist before the receiver and the load task, because both are given
		// it.
		createHandler();
		bindViews();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so the filter matches them only with this data
		// scheme.
		filter.addDataScheme("package");
		installReceiver = new AppInstalledReceiver();
		installReceiver.setHandler(handler);
		registerReceiver(installReceiver, filter);
		SharedPreferences preferences = getSharedPreferences(
				"iconsizesettting", Context.MODE_PRIVATE);
		// Clears the same flag that ThemePrefs.updateChangedState removes.
		preferences.edit().remove("isChangedwallpaper").commit();
		loadLocalApps();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentThemePackage = ThemeHelper
				.getThemePackageName(AppListActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanup();
		unregisterReceiver(installReceiver);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// After finishing, the back key is still passed on to super.
			setResult(Activity.RESULT_CANCELED);
			AppListActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Bind View start
	@Override
	public void onItemClick(AdapterView view, final View clikedView,
			int position, long id) {
		if (appList == null)
			return;

		// the refresh header stands first in the list
		AppInfo appInfo = (AppInfo) appList.get(position - appListView.getHeaderViewsCount());
		if (appInfo != null) {
			String packageName = appInfo.getPackageName();
			// The component name appends .El_themeActivity to the package name; for example,
			// package a.b starts a.b.El_themeActivity.
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(packageName,packageName + ".El_themeActivity"));
			startActivity(intent);
		}
	}

	/**
	 * Apply a theme.
	 * 
	 * @param packageName
	 *            The theme package to be applied.
	 */
	public void applyThemeAndFinish(Context context, String packageName, int maker) {
		// Asks ThemeControl to restart with this package and maker, then reports RESULT_OK and
		// closes.
		ThemeControl.restartLauncher(context, packageName, maker, null);
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void bindViews() {
		// The layout must supply a PullToRefreshListView under this id, since the casts below
		// depend on it; pulling the list calls this activity's onAction.
		appListView = (ListView) findViewById(IdRes.appList);
		adapter = new AppListAdapter(this, appList);
		appListView.setAdapter(adapter);
		appListView.setOnItemClickListener(this);
		((PullToRefreshListView) appListView).setRefreshViewPosition(true);
		((PullToRefreshListView) appListView).setOnRefreshListener(this);

		cancelButton = (Button) findViewById(IdRes.cancelButton);
		cancelButton.setOnClickListener(new AppLaunchClickListener(
				AppListActivity.this));
		
		confirmButton = (Button)findViewById(IdRes.confirmButton);
		confirmButton.setOnClickListener(new CancelClickListener(this));
		
		titleView = (TextView) findViewById(IdRes.title);
		titleView.setText(StringRes.appListTitle);
	}

	/** The list was pulled or its header tapped: the themes are loaded again. */
	@Override
	public void onAction() {
		loadLocalApps();
	}

	/** The themes are loaded: the refresh header is reset. */
	void onLoadFinished() {
		((PullToRefreshListView) appListView).resetHeader();
	}

	// Bind View end

	// Handler processing start
	private void createHandler() {
		// The Handler binds to the creating thread's Looper, here the main thread, and hands
		// messages to AppListMessageHandler.
		handler = new Handler(new AppListMessageHandler(this));
	}

	/**
	 * add apk from local
	 * @param data  add app lists
	 */
	void addOrUpdateApps(Object data, boolean flag, int i) {
		// data must be an ArrayList of AppInfo; a failed cast is logged and nothing is added. The
		// loop has an empty body and calls addOrUpdateApp for each element from its update clause.
		ArrayList ary;
		try {
			ary = (ArrayList) data;
		} catch (Exception e) {
			Logger.error("AppListActivity", e.toString());
			return;
		}

		for (Iterator iterator = ary.iterator(); iterator.hasNext(); addOrUpdateApp(
				(AppInfo) iterator.next(), flag))
			;
	}

	/**
	 * update apk info
	 * @param data  addInfo
	 */
	final void addOrUpdateApp(Object data, boolean flag) {
		// Appends unknown packages together with their icon; existing entries are updated only
		// under the maker rules below.
		if (appList == null)
			return;

		AppInfo appInfo;
		try {
			appInfo = (AppInfo) data;
		} catch (Exception e) {
			Logger.error("AppListActivity", e.toString());
			return;
		}

		// 5 marks the theme that is currently applied
		if (currentThemePackage.equals(appInfo.packageName)) {
			appInfo.state = 5;
		} else {
			appInfo.state = 0;
		}

		AppInfo local = findAppByPackage(appInfo);
		if (null != local) {
			// An entry in state 0 accepts an equal or higher maker and becomes state 1 only when
			// the reported maker is strictly higher. For example, with local maker 3, a reported 5
			// is copied and sets state 1, a reported 3 is copied without assigning state, and a
			// reported 2 is ignored.
			if (local.state == 0) {
				int vaHNT = local.maker;
				int vaLT = appInfo.maker;
				if (vaHNT <= vaLT) {
					local.copyFrom(appInfo, false);
					if (local.maker < appInfo.maker) {
						local.state = 1;
					}
				}
			} else {
				// An entry in any other state accepts only a strictly higher maker, and then takes
				// its state from ThemeHelper.
				if (local.maker < appInfo.maker) {
					local.copyFrom(appInfo, false);
					local.state = ThemeHelper.getThemeStatus(this,
							local.packageName, local.maker);
				}
			}
		} else {
			Drawable iconDrawable;
			try {
				// A missing package leaves iconRef unset, but the entry is still added; the
				// SoftReference lets the bitmap be reclaimed under memory pressure.
				iconDrawable = packageManager.getApplicationIcon(appInfo.packageName);
				appInfo.iconRef = new SoftReference(ThemeControl.drawableToBitmap(iconDrawable));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
                // Locked against cleanup, which empties the list under the same monitor.
                synchronized(appList) {
                        appList.add(appInfo);
                }
			adapter.notifyDataSetChanged();
			return;
		}
	}

	void onAppDetailLoaded(Object data) {
		// Details update only entries already in the list: the copy uses copyFrom's true mode, and
		// the state is recomputed afterwards.
		if (appList == null)
			return;

		AppInfo appInfo;
		try {
			appInfo = (AppInfo) data;
		} catch (Exception e) {
			Logger.error("AppListActivity", e.toString());
			return;
		}

		AppInfo local = findAppByPackage(appInfo);
		if (local == null) {
			Logger.debug("AppListActivity",
					"don't match local application information.");
			return;
		} else {
			local.copyFrom(appInfo, true);
			local.state = ThemeHelper.getThemeStatus(this, local.packageName,
					local.maker);
			adapter.notifyDataSetChanged();
			return;
		}
	}

	void onAppStateChanged(Object data) {
		if (appList == null)
			return;

		try {
			String dataString = (String) data;
			for (Iterator iter = appList.iterator(); iter.hasNext();) {
				AppInfo appInfo = (AppInfo) iter.next();
				if (appInfo != null) {
					// data is a broadcast data string such as package:a.b, so it is matched
					// against the prefixed package name; each match is refreshed.
					if (dataString.equals("package:" + appInfo.packageName)) {
						refreshAppStatus(appInfo);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("AppListActivity", e.toString());
			return;
		}
	}

	// Handler processing end

	// Event processing start
	public void cleanup() {
		// cancel(true) may interrupt a running load.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
                // Each non-null entry releases its resources before the list is emptied; System.gc
                // only requests a collection.
                synchronized(appList) {
                        int i = 0;
                        for(; i < appList.size(); i++) {
                                AppInfo appInfo = (AppInfo) appList.get(i);
                                if(appInfo != null)
                                        appInfo.release();
                        }
                        appList.clear();
                }

		System.gc();
	}

	// Event processing end

	void loadLocalApps() {
		// An AsyncTask can run only once, so a finished task is replaced by a new one and a
		// pending task is started. A running task is left alone, which keeps a repeated pull from
		// starting a second load.
		if (loadTask == null || AsyncTask.Status.FINISHED == loadTask.getStatus()) {
			loadTask = new ThemeLoadTask(this, handler);
			try {
				loadTask.execute((Uri[]) null);
			} catch (IllegalStateException e) {
				Logger.error("AppListActivity", e.toString());
			}
		} else if (AsyncTask.Status.PENDING == loadTask.getStatus()) {
			try {
				loadTask.execute((Uri[]) null);
			} catch (IllegalStateException e) {
				Logger.error("AppListActivity", e.toString());
			}
		} else if (AsyncTask.Status.RUNNING == loadTask.getStatus()) {
			Logger.debug("AppListActivity",
					"loadLocalApp: already has a load task.");
		}
	}

	/**
	 * Linear search that returns the first entry with the same package name. It skips null entries
	 * and null names, and returns null when nothing matches or an input is null.
	 */
	private AppInfo findAppByPackage(AppInfo app) {
		if (app == null || appList == null)
			return null;
		for (Iterator iter = appList.iterator(); iter.hasNext();) {
			AppInfo appInfo = (AppInfo) iter.next();
			if (appInfo != null && appInfo.packageName != null) {
				if (appInfo.packageName.equals(app.packageName)){
					return appInfo;
				}
			}
		}
		return null;
	}

	private void refreshAppStatus(AppInfo appInfo) {
		if (appInfo == null || appList == null)
			return;

		// The previous state decides whether a change to 2 removes the entry. From 0 or 1 with no
		// detailUrl, the entry is dropped and released; for example, state 1 becoming 2 without a
		// detail URL removes it. Any other change only redraws, and an unchanged state redraws
		// nothing.
		int goal = appInfo.state;
		appInfo.state = ThemeHelper.getThemeStatus(this,
				appInfo.packageName, appInfo.maker);
		if (goal != appInfo.state) {
			if (2 == appInfo.state && (goal == 0 || 1 == goal)) {
				if (appInfo.detailUrl == null) {
					AppInfo app = findAppByPackage(appInfo);
					if (app != null) {
						// Removes while onAppStateChanged still iterates appList, so that
						// iterator then fails on its next step and the exception is logged.
						appList.remove(app);
						app.release();
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
