/*
 * Screen that lists installable apps from a local folder and a remote list, downloads remote
 * archives and passes archives to the system installer. onCreate connects the application's shared
 * install receiver to an InstallHandler, builds the list and filter URLs, and starts
 * AppListLoader, which fills apkList behind the adapter. Tapping a row's button cancels a running
 * download, installs a local archive, or starts a download that DownloadCallback installs when it
 * finishes.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.service.ApkDownloadTask;
import cn.belrotor.launcher2.util.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

/**
 * ApkInstallActivity is the main Activity class of ApkInstaller
 * 
 * functions included:
 *   1. List the application *.apk files in a given directory whose path is passed by intent(key:"apps_path") 
 *   2. List the applications of a remote apps list and download their *.apk files
 *   3. Install *.apk files
 */
public class ApkInstallActivity extends Activity implements View.OnClickListener {
	ListView appListView;
	private AppListAdapter adapter;
	private final ArrayList apkList = new ArrayList();
    ProgressBar loadProgress;
    /**
     * Set by onClick; InstallHandler marks it installed and clears it when a package-added
     * broadcast names its package.
     */
    ApkInfo currentInstall; //current install apk file
    /**
     * Comes from the app_category extra and is -1 when the extra is absent; AppListLoader passes
     * it to the remote list parser.
     */
    private long category;
    
    private Handler handler;
    private LauncherApplication app;
    private ApkInstallReceiver receiver;
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.apk_install_activity);
		setupReceiver();
		
		this.appListView = (ListView) this.findViewById(R.id.app_list);
		
		final Intent it = getIntent();
		category = it.getLongExtra("app_category", -1);
		String path = it.getStringExtra("apps_path");
		// Uri.parse gives this default the file scheme, which makes AppListLoader scan it as a
		// local folder.
		if(path == null) 
			path = "file:///sdcard/Download/app";
		final String listurl = "http://apps.example/download/apk-installer/apps-list-v1.0-" 
								+ getString(R.string.language) + ".json";
		String channel = null;
		try {
			// The channel meta-data value in this app's manifest selects which filter list is
			// fetched.
			channel = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("RALVOTO_CHANNEL");			
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		System.out.println("RALVOTO_CHANNEL:" + channel);
		final String filterurl = "http://apps.example/download/apk-installer/filter-v1.0-" + channel + ".json";
	    
		adapter = new AppListAdapter(this, apkList, this);
		appListView.setAdapter(adapter);
		loadProgress = (ProgressBar) findViewById(R.id.load_progress);		
		// The loader handles its Uris in order, so local archives are published before remote
		// entries.
		new AppListLoader(this, apkList, filterurl).execute(Uri.parse(path), Uri.parse(listurl));
	}
	
	private void setupReceiver() {
		handler = new InstallHandler(this);
		app = (LauncherApplication) getApplication();
		// The receiver belongs to the application, so each new activity replaces the handler that
		// it reports to.
		receiver = app.getApkInstallReceiver();
		receiver.setHandler(handler);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
                break;
        }
		return dialog;
	}
	
	private void startDownload(final RemoteApkInfo item) {
		if (item != null) {
            item.downloadTask = new ApkDownloadTask(this);
            ApkDownloadTask task = item.downloadTask;
			task.setListener(new DownloadCallback(this, item));
	        task.execute(item.getUrl());
		}
	}

	@Override
	public void onClick(final View v) {
		// The tag is the row's AppViewHolder, which AppListAdapter.bindRow sets on the install
		// button.
		final AppViewHolder holder = (AppViewHolder) v.getTag();
		try {
			final ApkInfo info = holder.apkInfo;
			// A tap on a row that is downloading cancels the download; the adapter labels the
			// button cancel in that state.
			if ((info instanceof RemoteApkInfo) && ((RemoteApkInfo)info).isDownloading()) {
	            ((RemoteApkInfo) info).downloadTask.cancel(true);
	        } else {
	        	if(info.getFilePath() != null)
					//install apk
					installApk(info);
	        	else if(info instanceof RemoteApkInfo)
	        		//download apk
	        		startDownload((RemoteApkInfo)info);
	        	// Also kept for downloads, so the later install of the downloaded archive can
	        	// still be matched.
	        	currentInstall = info;
	        }
		} catch (final Exception e) {
			// Any failure is logged here, and the success log below is skipped.
			Logger.debug("ApkInstallerActivity", e.toString());
			return;
		}
		Logger.debug("ApkInstallerActivity", "install: " + holder.apkInfo.toString());
	}

	public void installApk(final ApkInfo info) {
		// The package-archive MIME type on a file Uri sends this to the system installer. The
		// outcome arrives only through the package-added broadcast.
		final Uri packageUri = Uri.parse("file://" + info.getFilePath());
		final Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
		startActivity(installIntent);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final Configuration cfg = getResources().getConfiguration();
		int orientation = cfg.orientation;
	}
	
	/**
	 * Reads the label, package name and icon from an archive by reflection on the platform package
	 * parser and AssetManager. Any exception is printed and swallowed, which leaves the later
	 * fields null; AppListLoader falls back to other info when the package name is null.
	 */
	static void loadApkInfo(final Resources res, final ApkInfo info, final String apkPath) {
		//get icon and application name from apk
		try {
			final Class pkgclz = Class.forName("android.content.pm.PackageParser");
			final Object pkgpsr = pkgclz.getConstructor(String.class).newInstance(apkPath);
			final DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();

			final Method parse = pkgclz.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
			final Object pkg = parse.invoke(pkgpsr, new File(apkPath),
					apkPath, metrics, 0);

			final Field appinfo = pkg.getClass().getDeclaredField(
					"applicationInfo");

			final ApplicationInfo ai = (ApplicationInfo) appinfo.get(pkg);

			final Class assetMagCls = Class.forName("android.content.res.AssetManager");
			// An AssetManager that holds only this archive's path makes the label and icon ids
			// resolve against the archive rather than against this app.
			final Object assetMag = assetMagCls.getConstructor((Class[]) null).newInstance((Object[]) null);
			final Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", String.class);
			assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
			final Resources mResources = Resources.class.getConstructor(assetMag.getClass(),
							res.getDisplayMetrics().getClass(),
							res.getConfiguration().getClass()).newInstance(assetMag,
							res.getDisplayMetrics(),
							res.getConfiguration());
			
			String label;
			// Without a label resource, the last package segment is used: com.foo.bar gives bar.
			if (ai.labelRes != 0) {
				label = mResources.getText(ai.labelRes).toString();
			} else {
				final int endIndex = ai.packageName.lastIndexOf(".");
				label = ai.packageName.substring(endIndex + 1);
			}
			info.setLabel(label);
			info.setPackageName(ai.packageName);
			// Path and icon are set after the package name, so a failure while loading the icon
			// leaves the package name set and the loader skips its fallback.
			info.setFilePath(apkPath);
			if(ai.icon != 0)
				info.setIcon(mResources.getDrawable(ai.icon));
		} catch (final Exception e) {			
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	long getCategory() {
		return category;
	}
	
	ListView getListView() {
		return appListView;
	}
}
