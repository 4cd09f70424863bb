/*
 * Keeps one shared list of recommended apps for the launcher's app hub and turns that list into
 * launcher shortcut entries. getInstance builds the instance once. The constructor loads the
 * deleted-package map from DeletedAppStore, drops expired entries from it, and clears stored
 * recommendations when the language changed or the cache period ran out, which also sets
 * forceRefresh. fetchAppHub runs DeletedFetcher and ListNotifier: DeletedFetcher fills appList
 * through applyResponse, from the server or from RecommendDatabase, and ListNotifier tells the
 * current CollectorCallback. getAppHubItems, findAppInfo and removeItem then read and edit that
 * list, and removals go into the deleted map so those apps stay hidden.
 */
package cn.belrotor.launcher2.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.ralvoto.rating.DeviceInfo;
import cn.belrotor.launcher2.AppHubItemInfo;
import cn.belrotor.launcher2.AppHubMoreItemInfo;
import cn.belrotor.launcher2.FavoritesUris;
import cn.belrotor.launcher2.IntentEntry;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.launcher6i.R;

public class ActivityCollector {
	/**
	 * Singleton; release() sets it back to null so the next getInstance call builds a fresh
	 * instance and reruns all constructor checks.
	 */
	private static ActivityCollector instance = null;
	/**
	 * Callback invoked by ListNotifier after a fetch; every getInstance call replaces it, so only
	 * the latest caller is notified.
	 */
	static CollectorCallback listener = null;
	static Context appContext;
	/**
	 * Age limit in milliseconds, used both by purgeExpired to expire deleted-package entries and
	 * by refreshCacheFlag to decide whether stored recommendations must be cleared.
	 */
	private static long cacheTimeout = 604800000L;
	public static int timeout = 10000;
	private static SharedPreferences prefs;
	private static DeletedAppStore deletedStore = null;
	/**
	 * Every record seen, searched by findAppInfo. Unlike appList it is not cleared on a successful
	 * response, only by release, and it is replaced by a database copy when applyResponse gets no
	 * usable response.
	 */
	private static ArrayList allApps = new ArrayList();
	/**
	 * Package name mapped to deletion time, stored as milliseconds in a decimal string; loaded
	 * from DeletedAppStore and consulted by isDeleted to hide removed recommendations.
	 */
	private static HashMap deletedMap = new HashMap();
	private final LauncherApplication launcherApp;
	public static String apphubUrl;
	/**
	 * Count and reset type copied from the last response whose status was ok.
	 */
	private final UpdateStatus resetInfo = new UpdateStatus();
	/**
	 * Current recommendations; reads and writes are wrapped in synchronized(instance).
	 */
	private ArrayList appList = new ArrayList();
	private RecommendDatabase appStore;
	private PackageManager packageManager;
	/**
	 * Set when the cache must be rebuilt; DeletedFetcher reads it to decide whether to contact the
	 * server and clears it after trying.
	 */
	boolean forceRefresh = false;
	private ActivityCollector(Context context, CollectorCallback callBack) {
		AppHubApi.init(context);
		apphubUrl = "http://launcher.example/index.php/tools/apphub.php?clientID=" + DeviceInfo.getClientId(context) + "&locale=" + Locale.getDefault().toString();

		appContext = context;
		listener = callBack;
		prefs =  SettingsHelper.getInstance(appContext).getPreferences();
		appStore = new RecommendDatabase(appContext);
		// On the first run (the flag defaults to true), or after refreshCacheFlag last found the
		// cache expired, stores now as the start of a new cache period; refreshCacheFlag measures
		// age from this stamp.
		if (prefs.getBoolean("appHubIsFarstFalg", true)){
			prefs.edit().putLong("clear_cache_falg", new Date().getTime()).commit();
		}
		launcherApp = (LauncherApplication) context.getApplicationContext();
		packageManager = context.getPackageManager();
		deletedStore = new DeletedAppStore(context);
		// Must come before purgeExpired, which walks the map this call fills.
		deletedStore.loadDeletedApps(deletedMap);
		ActivityCollector.purgeExpired();
		// A changed language or an expired cache empties the stored recommendations and makes
		// DeletedFetcher query the server on the next fetch.
		if(LauncherUtils.hasLanguageChanged(appContext) || this.refreshCacheFlag().booleanValue()){
			appStore.clearFolderRecommends();
			this.forceRefresh = true;
		}
	}

	/**
	 * Clears allApps and drops the singleton and listener; deletedMap and the database contents
	 * stay as they are.
	 */
	public static void release() {
		if (instance != null) {
			allApps.clear();
			instance = null;
			listener = null;
		}
	}

	/**
	 * Only the first call uses the context, turned into the application context through
	 * LauncherUtils; later calls ignore it and only swap the listener.
	 */
	public static ActivityCollector getInstance(Context context, CollectorCallback callBack) {
		ActivityCollector activityCollector = null;
		if (instance != null) {
			listener = callBack;
			activityCollector = instance;   		
		} else {
			instance = new ActivityCollector(LauncherUtils.getAppContext(context),callBack);
			activityCollector = instance;    		
		}
		return activityCollector;
	}

	public void fetchAppHub() {
		// Pairs the loading step (DeletedFetcher) with the notifying step (ListNotifier) and hands
		// both to a RecommendTask.
		RecommendSteps steps = new RecommendSteps(new DeletedFetcher(this),new ListNotifier(this));
		new RecommendTask(0).execute(new RecommendSteps[] { steps });
	}

	/**
	 * With a response whose status is ok, replaces appList and the stored recommendations with the
	 * response's apps, cleaning HTML out of verChange and shortDesc. With null or any other
	 * status, reloads appList from RecommendDatabase and replaces allApps with a copy of it, so
	 * callers pass null to mean "use the local store".
	 */
	void applyResponse(AppHubResponse rsp) {
		// Locks on the singleton, the same monitor getAppHubItems and removeItem use around
		// appList.
		synchronized (instance) {
			this.appList.clear();
			if ((rsp != null) && ("ok".equals(rsp.status))) {
				this.resetInfo.count = rsp.nrApps;
				this.resetInfo.resetType = rsp.resetType;
				// Old rows are cleared before saveAll, so the database holds exactly this
				// response's apps.
				this.appStore.clearFolderRecommends();
				for (int i = 0; i < rsp.apps.length; i++) {
					RecommendInfo app = rsp.apps[i];
					RecommendRecord appInfo = new RecommendRecord();
					appInfo.apkUrl = app.apkUrl;
					appInfo.appUpdateType = app.appUpdateType;
					appInfo.author = app.author;
					appInfo.eaiInfo = app.eaiInfo;
					appInfo.iconUrl = app.iconUrl;
					appInfo.packName = app.packName;
					appInfo.shortDesc = app.shortDesc;
					appInfo.title = app.title;
					appInfo.updatedRate = app.updatedRate;
					appInfo.validPeriod = app.validPeriod;
					appInfo.verChange = app.verChange;
					appInfo.verName = app.verName;

					// Example: verChange "Fixes<br />New &amp; UI" becomes "Fixes\nNew  UI" after
					// stripHtml.
					appInfo.verChange = this.stripHtml(appInfo.verChange);
					appInfo.shortDesc = this.stripHtml(appInfo.shortDesc);

					this.appList.add(appInfo);
					allApps.add(appInfo);
				}

				appStore.saveAll(this.appList);
			} else {
				this.appList = this.appStore.queryAll();
				// clone gives allApps a list of its own, so later removals from appList leave it
				// untouched.
				allApps = (ArrayList) this.appList.clone();
			}
		}
	}

	/**
	 * Collects expired keys first and removes them after the loop, because removing from the map
	 * while iterating its entry set would break the iterator. Each expired entry is also removed
	 * from the XML file. An entry stamped exactly cacheTimeout ms ago counts as expired, since the
	 * test is >=.
	 */
	private static void purgeExpired() {
		Iterator it = deletedMap.entrySet().iterator();
		ArrayList needRemove = new ArrayList();
		long now = new Date().getTime();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			// Values are parsed as decimal milliseconds; a non-numeric value throws
			// NumberFormatException out of the constructor.
			long time = Long.parseLong((String)pairs.getValue());
			if ((now - time) >= cacheTimeout){
				deletedStore.remove((String)pairs.getKey(), time);
				needRemove.add((String)pairs.getKey());
			}
		}
		if (needRemove.size() > 0){
			for(int i = 0; i < needRemove.size(); i++){
				deletedMap.remove(needRemove.get(i));
			}
		}   
	}

	/**
	 * True only when the map holds a value for this package name.
	 */
	public boolean isDeleted(String packageName) {
		boolean isDeleted = false;
		if (deletedMap.get(packageName) != null){
			isDeleted = true;
		}
		return isDeleted;
	}

	/**
	 * Applies four replacements in order. Each "<br />" becomes a newline first, so the line break
	 * survives the tag removal that follows; then every <...> tag, every &...; entity and every
	 * literal "br/" is deleted. The find() checks only skip replaceAll when there is nothing to
	 * replace.
	 */
	private String stripHtml(String html) {
		Pattern p = Pattern.compile("<br />");
		Matcher m = p.matcher(html);
		if (m.find()) {
			html = html.replaceAll("<br />", "\n");
		}
		p = Pattern.compile("<([^>]*)>");
		m = p.matcher(html);
		if (m.find()) {
			html = html.replaceAll("<([^>]*)>", "");
		}
		p = Pattern.compile("&([^;]*);");
		m = p.matcher(html);
		if (m.find()) {
			html = html.replaceAll("&([^;]*);", "");
		}
		p = Pattern.compile("br/");
		m = p.matcher(html);
		if (m.find()) {
			html = html.replaceAll("br/", "");
		}
		return html;
	}

	/**
	 * Keeps the first entry for each label: for every i, j scans from the end back to i+1 and
	 * removes later entries with an equal label. Walking j downward keeps the indices below j
	 * valid after a removal. Example: labels [A, B, A, More] become [A, B, More]. The list is
	 * edited in place and then returned.
	 */
	private ArrayList removeDuplicates(ArrayList items) {
		for (int i = 0; i < items.size() - 1; i++) {
			for (int j = items.size() - 1; j > i; j--) {
				if(((IntentEntry) items.get(j)).getLabel().equals(((IntentEntry) items.get(i)).getLabel())){
					items.remove(j);
				}
			}
		}

		return items;
	}

	/**
	 * Loads from the database if appList is empty, then builds one IntentEntry for each
	 * recommendation that is neither installed nor deleted, appends the "more" entry and removes
	 * entries with repeated labels.
	 */
	public ArrayList getAppHubItems(Context context) {
		ArrayList items = new ArrayList();
		if (this.appList.size() == 0) {
			applyResponse(null);
		}
		synchronized (instance) {
			for (int i = 0; i < this.appList.size(); i++) {
				RecommendRecord appInfo = (RecommendRecord) this.appList.get(i);
				if (!appInfo.isInstalled(this.packageManager, appContext)) {
					if (!isDeleted(appInfo.packName)) {
						// The intent's package names the recommended app, the extra carries the
						// AppHubItemInfo class name, and the tag holds the apk URL, which is the
						// key findAppInfo matches on.
						Intent intent = new Intent("mobi.ralvoto.launcher6i.hub.application");
						intent.setPackage(appInfo.packName);
						intent.putExtra("mobi.ralvoto.launcher.shortcut",AppHubItemInfo.class.getName());
						IntentEntry item = new IntentEntry(intent,
								appInfo.title);
						item.setTag(appInfo.apkUrl);
						// Upgrade entries get no subtitle; all other entries carry the icon URL as
						// their subtitle.
						if(!"upgrade".equals(appInfo.appUpdateType)){
							item.setSubtitle(appInfo.iconUrl);
						}
						items.add(item);
					}
				}
			}
		}
		// The "more" entry is appended last, so it is the one removeDuplicates drops if a
		// recommendation has the same label.
		items.add(createMoreShortcut(context));
		removeDuplicates(items);
		return items;
	}

	public IntentEntry createMoreShortcut(Context context) {
		Intent intent = new Intent("mobi.ralvoto.launcher6i.hub.more.application");
		intent.putExtra("mobi.ralvoto.launcher.shortcut",AppHubMoreItemInfo.class.getName());
		// The third argument is the apphubUrl built in the constructor.
		IntentEntry item = new IntentEntry(intent,context.getResources().getString(R.string.hub_app_more),apphubUrl);
		return item;
	}

	/**
	 * Matches customLabel against apkUrl, not against the title or the package. Returns null for a
	 * null label or when nothing matches; an empty allApps is first refilled from the database.
	 */
	public RecommendRecord findAppInfo(String customLabel) {
		if (customLabel != null){
			if (allApps.size() == 0) {
				applyResponse(null);
			}
			for (int i = 0; i < allApps.size(); i++) {
				RecommendRecord appInfo = (RecommendRecord) allApps.get(i);
				if (customLabel.equals(appInfo.apkUrl)) {
					return appInfo;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Removes the matching record from appList and evicts the item's icon from IconCache. When a
	 * record was found, it also records the deletion in the XML file, keyed by the record's
	 * package name, and in the in-memory map, keyed by the intent's package, so getAppHubItems
	 * hides the app until purgeExpired drops the entry.
	 */
	public void removeItem(AppHubItemInfo item) {
		RecommendRecord targetInfo = findAppInfo(item.getCustomLabel());

		synchronized (instance) {
			if (targetInfo != null) {
				this.appList.remove(targetInfo);
			}
		}
		IconCache cache = IconCache.getInstance(this.launcherApp);
		cache.remove(item);
		if (targetInfo != null) {
			if (deletedStore != null) {
				deletedStore.store(targetInfo.packName, new Date().getTime());
				deletedMap.put(item.getIntent().getPackage(),String.valueOf(new Date().getTime()));
			}
		}
	}

	/**
	 * Returns true unless the Wi-Fi-only preference is on and Wi-Fi is neither connected nor
	 * connecting. Relies on prefs and appContext set by the constructor.
	 */
	public static boolean isNetworkAllowed() {
		boolean networkAllowed = true;
		if (prefs.getBoolean("app_hub_wlan_switch", false)){
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				networkAllowed = true;
			} else { 
				networkAllowed = false;
			}
		}
		return networkAllowed;
	}
	/**
	 * Compares now with the stamp saved under clear_cache_falg. At or past cacheTimeout it sets
	 * appHubIsFarstFalg, so the next constructor run writes a new stamp; otherwise it clears that
	 * flag. A missing stamp reads as 0, so the age equals the current time and the result is true.
	 */
	public Boolean refreshCacheFlag(){
		boolean refreshFlag;
		if (new Date().getTime() - prefs.getLong("clear_cache_falg", 0) >= cacheTimeout){
			prefs.edit().putBoolean("appHubIsFarstFalg", true).commit();
			refreshFlag = true;
		} else {
			prefs.edit().putBoolean("appHubIsFarstFalg", false).commit();
			refreshFlag = false;
		}
		return refreshFlag;
	}
	public boolean verifyPackage(Context context , String pkgName){
		String newVer = appStore.getVerChange(pkgName);
		String localVersin = DeviceInfo.getVersionName(context, pkgName);
		// the comparison result is not used; the package is always accepted
		if ((newVer != "") && (newVer != null) && (localVersin != null) && (localVersin != "") && newVer.equals(localVersin)) {
		}
		return true;
	}

	/**
	 * Deletes only the database rows for the package; appList and allApps keep the record until
	 * the next reload.
	 */
	public boolean removeStoreApp(String pkgName){
		return appStore.deleteByPackage(pkgName);
	}
	public void setForceRefresh(boolean forceRefresh){
		this.forceRefresh = forceRefresh;
	}
	/**
	 * True when at least one favorites row has an intent containing the hub folder action; a null
	 * cursor counts as false.
	 */
	public boolean isAppHubInDb(){
		Cursor c = appContext.getContentResolver().query(FavoritesUris.notifyUri, null,
				"intent like '%mobi.ralvoto.launcher6i.hub.application.folder%'", null, null);
		if (c != null && c.getCount() > 0) {
			Logger.debug("AppHub", "isAppubCreatedInDB true");
			return true;
		} else {
			Logger.debug("AppHub", "isAppubCreatedInDB false");
			return false;
		}
	}
}
