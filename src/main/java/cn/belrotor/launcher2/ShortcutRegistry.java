/*
 * Builds and caches two static lists of built-in shortcut items, custom desktop items and tool
 * items, from resource arrays laid out in groups of four: intent URI, icon resource name, label
 * resource name and a number. Each item's intent is registered with its icon and label names in a
 * shared map, and titles, icons and shortcut types are later resolved by scanning that map with
 * LauncherUtils.intentsEqual. The names system_title and system_icon defer to IconCache. A list is
 * built on its first call with a non-null context, later calls only refresh titles, and
 * clearCaches empties all state.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.LauncherUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import mobi.ralvoto.launcher6i.R;

public class ShortcutRegistry {

	private static ShortcutRegistry instance;
	/**
	 * Built once by getCustomItems and returned by reference to every caller.
	 */
	private static ArrayList customItems = new ArrayList();
	private static ArrayList toolItems = new ArrayList();
	/**
	 * Guards list building, title refresh and map scans.
	 */
	private static final Object lock = new Object();

	public static String hubActivityAction = "mobi.ralvoto.launcher6i.hub.HubActivity.START";

	public static String browserShortcutName = "shortcut.browser.espierhome";

	/**
	 * Maps each registered Intent to its ResourceNamePair; lookups compare keys with
	 * LauncherUtils.intentsEqual in a linear scan, not by hash.
	 */
	private static HashMap intentLabels = new HashMap();

	public static ShortcutRegistry getInstance() {
		if (instance == null) {
			instance = new ShortcutRegistry();
		}
		return instance;
	}

	/**
	 * A null context returns the cached list as it is, possibly empty.
	 */
	public static ArrayList getCustomItems(Context ctx) {
		if (ctx == null) {
			return customItems;
		}
		// Once built, each title is resolved again from the current resources; a null result keeps
		// the old title.
		if (customItems.size() > 0) {
			synchronized (lock) {
				for (AppInfo info : (ArrayList<AppInfo>) customItems) {
					String title = resolveShortcutTitle(ctx.getApplicationContext(), info.getIntent());
					if (title != null) {
						info.setTitle(title);
					}
				}
			}
			return customItems;
		}
		LauncherConfig config = LauncherConfig.getInstance(ctx);
		TypedArray tArray = ctx.getResources().obtainTypedArray(R.array.custom_desktop_icons);
		if (tArray != null) {
			int n = tArray.length();
			// A length that is not a multiple of four is rejected and the list returned unchanged.
			if (n % 4 != 0) {
				return customItems;
			}
			synchronized (lock) {
				for (int i = 0; i < n; i += 4) {
					String intentUri = tArray.getString(i);
					String iconName = tArray.getString(i + 1);
					String labelName = tArray.getString(i + 2);
					// A non-numeric fourth entry throws NumberFormatException out of this method.
					int score = Integer.parseInt(tArray.getString(i + 3));

					Intent intent;
					try {
						intent = Intent.parseUri(intentUri, 0);
					} catch (URISyntaxException e) {
						// An unparseable URI skips only that group.
						continue;
					}

					intent.putExtra("our_custom_sys_shortcut", true);
					// The class marker prefers the manager action in the URI text, then the hub
					// action, then CustomItemInfo; getShortcutType reads it back.
					String customImplClass = null;
					if (intentUri != null && intentUri.contains(SearchConfig.managerAction)) {
						customImplClass = RalvotoHomeFolderInfo.class.getName();
					} else if (Launcher.APP_HUB_ACTION.equals(intent.getAction())) {
						customImplClass = AppHubFolderInfo.class.getName();
					}
					if (customImplClass == null) {
						customImplClass = CustomItemInfo.class.getName();
					}
					intent.putExtra("mobi.ralvoto.launcher.shortcut", customImplClass);

					// With the installer supported, presenter entries are dropped; otherwise
					// installer entries and intents for which
					// BrowserIntentHelper.handleBrowserIntent returns true are dropped.
					if (config.supportApkInstaller) {
						if (intentUri.contains(SearchConfig.appPresenterStartAction)) {
							continue;
						}
					} else {
						if (intentUri.contains("cn.belrotor.launcher2.apkinstaller.START")) {
							continue;
						}
						if (cn.belrotor.launcher2.util.BrowserIntentHelper.handleBrowserIntent(ctx, intent)) {
							continue;
						}
					}
					// Manager-action entries are kept only when setupFolderFirst is set.
					if (!config.setupFolderFirst && intentUri != null && intentUri.contains(SearchConfig.managerAction)) {
						continue;
					}

					AppInfo appInfo = new AppInfo();
					appInfo.setLastLaunchTime(new Date().getTime());
					appInfo.setSystemApp(true);
					appInfo.setScore(score);
					appInfo.setIntent(intent);

					if (appInfo.getIntent().getAction()
							.equals("cn.belrotor.launcher2.apkinstaller.START")) {
						appInfo.getIntent().putExtra("app_category", "app_category");
					}
					// remember what resources this item was imported with, before its title is
					// looked up by them
					ResourceNamePair resourceNamePair = new ResourceNamePair(iconName, labelName);
					intentLabels.put(appInfo.getIntent(), resourceNamePair);

					// title
					String title = resolveShortcutTitle(ctx.getApplicationContext(), appInfo.getIntent());//title maybe is null
					// The title is null when the application context is not a LauncherApplication.
					if (title != null) {
						appInfo.setTitle(title);
					}

					customItems.add(appInfo);
				}
			}
			tArray.recycle();
		}
		return customItems;
	}

	/**
	 * Resets instance too, so the next getInstance creates a new registry, and the next list call
	 * rebuilds from resources.
	 */
	static void clearCaches() {
		customItems.clear();
		intentLabels.clear();
		toolItems.clear();
		instance = null;
	}

	/**
	 * Same build and refresh rules as getCustomItems, but with no filtering, a fixed score of 50,
	 * and the fourth entry used as the position.
	 */
	public static ArrayList getToolItems(Context ctx) {
		if (ctx == null) {
			return toolItems;
		}
		if (toolItems.size() > 0) {
			// 更新标题
			synchronized (lock) {
				for (AppInfo info : (ArrayList<AppInfo>) toolItems) {
					String title = resolveShortcutTitle(ctx.getApplicationContext(), info.getIntent());
					if (title != null) {
						info.setTitle(title);
					}
				}
			}
			return toolItems;
		}
		TypedArray tArray = ctx.getResources().obtainTypedArray(R.array.ralvoto_tool_icons);
		if (tArray != null) {
			int n = tArray.length();
			if (n % 4 != 0) {
				return toolItems;
			}
			synchronized (lock) {
				for (int i = 0; i < n; i += 4) {
					String intentUri = tArray.getString(i);
					String iconName = tArray.getString(i + 1);
					String labelName = tArray.getString(i + 2);

					int position = Integer.parseInt(tArray.getString(i + 3));

					AppInfo appInfo = new AppInfo();
					appInfo.setLastLaunchTime(new Date().getTime());
					appInfo.setSystemApp(true);
					appInfo.setScore(50);
					appInfo.setPosition(position);

					try {
						appInfo.setIntent(Intent.parseUri(intentUri, 0));

						appInfo.getIntent().putExtra("our_custom_sys_shortcut", true);
						appInfo.getIntent().putExtra("mobi.ralvoto.launcher.shortcut",
								RalvotoToolItemInfo.class.getName());
					} catch (URISyntaxException e) {
						// When parsing fails, no extras are set and the group is skipped.
						continue;
					}
					// title
					String title = resolveShortcutTitle(ctx.getApplicationContext(), appInfo.getIntent());
					if (title != null) {
						appInfo.setTitle(title);
					}

					toolItems.add(appInfo);

					// remember what resources this item was imported with
					ResourceNamePair resourceNamePair = new ResourceNamePair(iconName, labelName);
					// Registered after the title lookup above, so that lookup finds names only for
					// an equal intent registered earlier; later calls fill titles through the
					// refresh branch.
					intentLabels.put(appInfo.getIntent(), resourceNamePair);
				}
			}
			tArray.recycle();
		}
		return toolItems;
	}

	/**
	 * ctx must be a Launcher whose application context is a LauncherApplication. Each tool item
	 * becomes a new item from IconCache, is marked, placed in the folder and saved with the screen
	 * it holds after placement.
	 */
	public void addToolItemsToFolder(Context ctx, FolderInfo mFolderInfo) {
		ArrayList toolItems = ShortcutRegistry.getToolItems(ctx);
		if (toolItems.size() > 0) {

			LauncherApplication pApp = (LauncherApplication) ctx.getApplicationContext();
			LauncherModel model = ((Launcher) ctx).getModel();
			for (AppInfo info : (ArrayList<AppInfo>) toolItems) {
				ItemInfo tmp = IconCache.getInstance(pApp).createItem(info.getIntent());

				AtomItemInfo item = (AtomItemInfo) tmp;
				item.setMarked(true);
				mFolderInfo.addAndPlace(item);
				model.saveItem(ctx, item, item.getScreen());
			}

		}
	}

	/**
	 * Null unless the context is a LauncherApplication and the intent has a registered title name.
	 * system_title asks IconCache; other names are resolved in the context's package and read
	 * through pApp's resource context, with the literal custom when the name is unknown.
	 */
	private static String resolveShortcutTitle(Context context, Intent intent) {
		String title = null;
		if (context instanceof LauncherApplication) {
			LauncherApplication pApp = (LauncherApplication) context;
			ResourceNamePair resourceNamePair = findLabel(pApp, intent);
			String titleResourceName = resourceNamePair != null ? resourceNamePair.titleResName : null;
			if (titleResourceName != null) {
				if (titleResourceName.equals("system_title")) {
					title = IconCache.getInstance(null).getTitle(intent);
				} else {
					int resourceId = context.getResources().getIdentifier(titleResourceName,
							"string", context.getPackageName());
					title = resourceId != 0 ? pApp.getResourceContext().getResources().getString(resourceId)
							: "custom";
				}
			}
		}
		return title;
	}

	/**
	 * Returns the class extra of the first registered intent equal to the given one, or null when
	 * none matches.
	 */
	public static String getShortcutType(Intent intent) {
		if (intent == null) {
			return null;
		}

		// Find the registered intent that matches the given one
		Intent originKeyInfo = null;
		synchronized (lock) {
			for (Intent originIntent : (Set<Intent>) intentLabels.keySet()) {
				if (LauncherUtils.intentsEqual(originIntent, intent)) {
					originKeyInfo = originIntent;
					break;
				}
			}
		}

		if (originKeyInfo == null) {
			return null;
		} else {
			return originKeyInfo.getStringExtra("mobi.ralvoto.launcher.shortcut");
		}
	}

	/**
	 * Scans every key without stopping, so among several equal intents the last one iterated wins;
	 * a null intent or no match gives null.
	 */
	private static ResourceNamePair findLabel(LauncherApplication pApp, Intent intent) {
		ResourceNamePair resourceNamePair = null;
		if (intent != null) {
			synchronized (lock) {
				for (Intent originIntent : (Set<Intent>) intentLabels.keySet()) {
					if (LauncherUtils.intentsEqual(originIntent, intent)) {
						resourceNamePair = (ResourceNamePair) intentLabels.get(originIntent);
					}
				}
			}
		}
		return resourceNamePair;
	}

	public static String resolveIconTitle(LauncherApplication pApp, ItemInfo itemInfo) {
		Intent intent = itemInfo.getIntent();
		return resolveShortcutTitle(pApp, intent);
	}

	public static Bitmap getIcon(LauncherApplication pApp, AtomItemInfo itemInfo) {
		return loadIcon(pApp, itemInfo, true);
	}

	public static Bitmap getIconWithoutScaling(LauncherApplication pApp, AtomItemInfo itemInfo) {
		return loadIcon(pApp, itemInfo, false);
	}

	/**
	 * Only CustomItemInfo and ShortcutInfo items are looked up; other items, unregistered intents
	 * and missing icon names give null. system_icon asks IconCache.
	 */
	public static Bitmap loadIcon(LauncherApplication pApp, AtomItemInfo itemInfo, boolean useScaling) {
		Bitmap result = null;
		if (itemInfo != null) {
			Intent intent = itemInfo.getIntent();
			// 判断 item 是否是 custom item
			String iconResName = null;
			if (itemInfo instanceof CustomItemInfo || itemInfo instanceof ShortcutInfo) {
				ResourceNamePair resourceNamePair = findLabel(pApp, intent);
				iconResName = resourceNamePair != null ? resourceNamePair.iconResName : null;
			}

			if (iconResName == null) {
				return null;
			}

			if (iconResName.equals("system_icon")) {
				result = IconCache.getInstance(pApp).getIcon(intent);
			} else {
				// An id of 0 or a null drawable leaves the result null.
				int iconResId = pApp.getIconResourceId(iconResName);
				if (iconResId != 0) {
					Drawable d = pApp.getResources().getDrawable(iconResId);
					if (d != null) {
						// Scaling either resizes to LauncherUtils.getIconWidth, e.g. a 192-wide
						// bitmap to width 144 by a factor of 0.75, or lets createIconBitmap shape
						// it; without scaling the drawable is converted as it is.
						if (useScaling) {
							if (LauncherApplication.scaleCustomIcons) {
								Bitmap tempB = LauncherUtils.drawableToBitmap(d);
								result = LauncherUtils.scaleBitmap(tempB, (float)LauncherUtils.getIconWidth()/tempB.getWidth());
							} else {
								result = pApp.createIconBitmap(d, 0, 0, itemInfo);
							}
						} else {
							result = LauncherUtils.drawableToBitmap(d);
						}
					}
				}
			}
		}
		return result;
	}
}
