/*
 * Scans installed theme packages, builds a ThemeIconLoader for each, keeps the usable ones as
 * ThemeEntry records and later opens their icon resources as streams. The static loading flag is
 * shared: loadThemes sets it, cancelLoad clears it, and the scan checks it between steps to stop
 * early. The stream openers fetch each package's Resources through a weakly keyed per-package
 * cache.
 */
package cn.belrotor.theme2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

public class ThemeLoader
{
	static final String TAG = ThemeLoader.class.getName();
	/**
	 * Keys are package names held weakly; a failed lookup is not cached, so it is retried next
	 * time.
	 */
	private static WeakHashMap resourceCache = new WeakHashMap();

	public static void cancelLoad()
	{
		loading = false;
	}

	private static boolean loading = false;

	public static void loadThemes(Context context,
		PackageManager pm,
		List result, ThemeEntryListener listener,
		boolean preferABListXml)
	{
		loading = true;

		IconThemeManager manager = IconThemeManager.getInstance(context);
		List themes;

		// Runs once, for themePackages[0] only; i goes to createTheme and becomes the entry index.
		for (int i = 0; i < 1; ++i)
		{
			themes = IconThemeManager.queryThemes(context, pm, IconThemeManager.themePackages[i]);

			for (String theme : (List<String>) themes)
			{
				ThemeIconLoader loader = manager.createTheme(theme, i);
				ThemeEntry entry;

				// The do-while(false) lets each check break out to the release step below.
				do
				{
					if (loader == null)
					{
						break;
					}

					if (loader.isReady() == false)
					{
						break;
					}

					if (loader.resources == null)
					{
						break;
					}

					String iconName = null;
					int iconId = 0;
					int iconCount = 0;
					int[] iconIds = null;

					if (loader.imageNames != null)
					{
						// Image slot 20 names the preview icon; its resolved id becomes the
						// entry's iconId.
						iconName = loader.imageNames[20];

						if (iconName != null)
						{
							iconId = loader.getResourceId(iconName);
						}
					}

					if (loader.drawableNames != null)
					{
						iconCount = loader.drawableNames.size();

						if (iconCount > 0)
						{
							// Only resolved ids are kept, packed at the front: names [a, b, c]
							// with b unresolved give [idA, idC, 0] and iconCount 2.
							iconIds = new int[iconCount];
							iconCount = 0;

							for (String name : (List<String>) loader.drawableNames)
							{
								int id = loader.getResourceId(name);

								if (id != 0)
								{
									iconIds[iconCount++] = id;
								}

								if (!loading)
								{
									// loading的状态通过cancelLoad控制
									break;
								}
							}
						}
					}

					if (!loading)
					{
						break;
					}

					// 图标为0时，若preferABListXml则不添加
					if (iconId == 0 && preferABListXml)
					{
						break;
					}

					// The entry takes themePath as its name and copies themeConfig, so it survives
					// the loader's release.
					entry = new ThemeEntry(loader.packageName, loader.themePath,
						i, iconId, iconCount, iconIds, loader.themeConfig);

					result.add(entry);

					if (listener != null)
					{
						listener.onThemeLoaded(entry);
						// onFinished is called after every entry, not once at the end.
						listener.onFinished();
					}
				}
				while (false);

				if (loader != null)
				{
					// Every loader is released, whether or not an entry was made.
					loader.release();
				}

				if (!loading)
				{
					break;
				}
			}

			if (!loading)
			{
				break;
			}
		}
	}

	private static Resources getResources(PackageManager pm, String packageName)
	{
		Resources resources = (Resources) resourceCache.get(packageName);

		if (resources == null)
		{
			try
			{
				resources = pm.getResourcesForApplication(packageName);
				resourceCache.put(packageName, resources);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return resources;
	}

	/**
	 取出一个资源打开它
	 可用于预览该文件
	 */
	public static InputStream openEntryStream(PackageManager context,
		ThemeEntry entry)
	{
		// Uses iconId, or else the first non-zero id in iconIds; with neither, it returns null
		// without touching Resources.
		int entryId = entry.iconId;

		// 如果没有取到icon
		// 去上icon的范围的第一个有效id
		if (entryId == 0
			&& entry.iconCount > 0)
		{
			for (int i = 0; i < entry.iconCount; ++i)
			{
				if (entry.iconIds[i] != 0)
				{
					entryId = entry.iconIds[i];
					break;
				}
			}
		}

		if (entryId == 0)
		{
			return null;
		}

		Resources resources = getResources(context, entry.packageName);
		InputStream stream = null;

		if (resources != null)
		{
			try
			{
				stream = resources.openRawResource(entryId);
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return stream;
	}

	/**
	 取出指定索引的资源打开
	 */
	public static InputStream openIconStream(PackageManager context,
		ThemeEntry entry, int index)
	{
		// An index at or past iconCount or a zero id gives null, and failing to fetch Resources or
		// find the resource also gives null.
		InputStream stream = null;

		if (index < entry.iconCount)
		{
			int entryId = entry.iconIds[index];

			if (entryId != 0)
			{
				Resources resources = getResources(context, entry.packageName);

				if (resources != null)
				{
					try
					{
						stream = resources.openRawResource(entryId);
					}
					catch (Resources.NotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return stream;
	}
}
