/*
 * Loads an icon theme from a package's resources and renders launcher icons from it. A constructor
 * resolves the package Resources and parses ThemeData from one of four sources. initTheme then
 * copies that data through copyFrom into the name lists, frame files and component map. Drawing
 * uses those fields: background frames come from themeFiles through a weak cache, masks come from
 * the 22 imageNames slots, and per-component icons come from componentIndex. init, which
 * composeIcon and composeDrawable call when needsInit is set, loads the frames and configures the
 * shared IconComposer singleton, whose settings composeIcon, composeDrawable and applyEffect then
 * use.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.belrotor.lib.IconComposer;
import cn.belrotor.lib.IconRule;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class ThemeIconLoader extends IconRenderer
{
	static final String TAG2 = ThemeIconLoader.class.getName();

	/**
	 * Copy of the parsed config made in copyFrom; getScale, getIconBounds, applyEffect and
	 * isShapeSupportedByDefault read it, and release sets it to null.
	 */
	protected ThemeConfig themeConfig;
	/**
	 * Theme location recorded by whichever load method ran; ThemeLoader stores it as the entry
	 * name.
	 */
	protected String themePath;
	/**
	 * Frame-sized ARGB_8888 bitmap made by initBitmaps, into which composeDrawable rasterizes
	 * non-bitmap drawables.
	 */
	protected Bitmap drawableScratch;
	/**
	 * Background frame names from the parsed backgrounds list; iconCount holds its length.
	 */
	protected String[] themeFiles;
	/**
	 * Fixed 22 slots indexed by mask type; loadMask reads any slot below 22, and slot 20 holds the
	 * theme's preview icon name.
	 */
	protected String[] imageNames;
	protected int iconCount;
	/**
	 * Strong list of every frame, filled by initBitmaps and handed to IconComposer; it keeps the
	 * weakly cached frames reachable.
	 */
	protected ArrayList bitmaps;
	/**
	 * Slots 1 and 2 of the renderer config's icons, set in initBitmaps; shouldScale and shouldClip
	 * test them.
	 */
	protected Bitmap backgroundBitmap;
	protected Bitmap foregroundBitmap;
	/**
	 * Bitmap served from the last cache slot in loadFrame; only setShadow sets it.
	 */
	protected Bitmap defaultIcon;
	/**
	 * Weak per-frame cache of size iconCount + 1, created on the first loadFrame call; frames
	 * dropped by the collector are reloaded on demand.
	 */
	protected WeakReference[] bitmapCache;
	/**
	 * Wallpaper resource names, read by index in openStream.
	 */
	protected List resourceNames;
	/**
	 * Preview image names; getIconCount, getBitmapByIndex and ThemeLoader use this list.
	 */
	protected List drawableNames;
	/**
	 * Maps each keyword from the parsed icon table to its index in componentKeys; component
	 * lookups query it with a ComponentName.
	 */
	protected HashMap componentIndex;
	/**
	 * Number of filled componentKeys; zero makes hasComponent and loadComponentIcon skip the map.
	 */
	protected int componentCount;
	protected String[] componentKeys;
	protected int mLoadFlags;

	/**
	 组件图标是否需要按形状规则重新处理
	 */
	private boolean usesShadow = false;

	/**
	 存在阴影时，阴影的索引
	 */
	private int shadowIndex = 0;

	protected Random random;

	/**
	 * Loads the app's own package with raw resources, then sets defaultShape to 1, which replaces
	 * the scaleMode that copyFrom assigned during construction.
	 */
	protected ThemeIconLoader(IconThemeManager manager, Context context)
	{
		this(manager, context, null);
		defaultShape = 1;
	}

	protected ThemeIconLoader(IconThemeManager manager, Context context, String theme)
	{
		// Resource type 0 selects the raw loader in loadThemeData.
		this(manager, context, theme, 0);
	}

	protected ThemeIconLoader(IconThemeManager manager, Context context, String theme, int resourceType)
	{
		super(manager, context);

		Resources resources = null;
		String packageName = null;

		// theme is a package name or "package/resource"; only the part before the first '/' picks
		// which package's Resources are fetched, while the whole string goes on to the loader.
		if (theme == null)
		{
			resources = context.getResources();
			theme = packageName = context.getPackageName();
		}
		else
		{
			try
			{
				final int pos = theme.indexOf('/');

				if (pos >= 0)
				{
					packageName = theme.substring(0, pos);
				}
				else
				{
					packageName = theme;
				}

				resources = packageManager.getResourcesForApplication(packageName);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// An unknown package leaves resources null, so no data is parsed, initTheme never
				// runs and ready is not set here.
				e.printStackTrace();
				packageName = null;
			}
		}

		this.packageName = packageName;

		if (resources != null)
		{
			ThemeData cfg = loadThemeData(resources, theme, resourceType);

			if (cfg != null)
			{
				initTheme(packageName, resources, cfg);
			}
		}
	}

	/**
	 * Type 0 reads a raw resource, 1 goes to applyConfig, 2 to applyDefaults and 3 to applyTheme;
	 * any other type parses nothing. Data failing isValid yields null, and the constructor then
	 * skips initTheme.
	 */
	protected ThemeData loadThemeData(Resources resources, String resName, int resourceType)
	{
		ThemeData data = new ThemeData();

		switch (resourceType)
		{
			case 0:
				loadFromRaw(resName, resources, data);
				break;

			case 1:
				loadFromResources(resName, resources, data);
				break;

			case 2:
				loadFromAssets(resName, resources, data);
				break;

			case 3:
				loadFromFile(resName, resources, data);
				break;
		}

		return !data.isValid() ? null : data;
	}

	/**
	 从raw资源加载主题
	 @param resourceName 包名，或 包名/资源名
	 */
	private void loadFromRaw(String resourceName, Resources resources, ThemeData data)
	{
		// Splits for example "a.b/night" into package "a.b" and resource "night"; a plain package
		// name leaves resName null.
		String packageName = null;
		String resName = null;
		int id = 0;
		int pos = resourceName.indexOf('/');

		if (pos >= 0)
		{
			packageName = resourceName.substring(0, pos);
			resName = resourceName.substring(pos + 1);

		}
		else
		{
			packageName = resourceName;
		}

		// With no resource name, "base_theme" is tried first and "ralvoto_theme" second; themePath
		// records the name tried.
		if (resName == null)
		{
			id = resources.getIdentifier("base_theme", "raw", packageName);

			if (id == 0)
			{
				id = resources.getIdentifier("ralvoto_theme", "raw", packageName);
				this.themePath = packageName + "/ralvoto_theme";
			}
			else
			{
				this.themePath = packageName + "/base_theme";
			}
		}
		else
		{
			id = IconThemeManager.getResourceId(resources, packageName, resName, "raw");
			this.themePath = resourceName;
		}

		// A missing raw resource leaves data unparsed, so only the string fallbacks below can fill
		// it; usesShadow takes the parsed iconNeedBg flag.
		if (id != 0)
		{
			InputStream stream = resources.openRawResource(id);
			ThemeDataLoader.parseStream(stream, data);

			this.usesShadow = data.config.iconNeedBg;
		}

		int resourceId = 0;

		// Name and author come from the theme_name and theme_author string resources only when
		// parsing left them null.
		if (data.config.themeName == null)
		{
			resourceId = resources.getIdentifier("theme_name", "string", packageName);

			if (resourceId != 0)
			{
				data.config.themeName = resources.getString(resourceId);
			}
		}

		if (data.config.authorName == null)
		{
			resourceId = resources.getIdentifier("theme_author",  "string", packageName);
			if (resourceId != 0)
			{
				data.config.authorName = resources.getString(resourceId);
			}
		}
	}

	/**
	 * This loader and the two below only record the path and hand parsing to ThemeDataLoader;
	 * unlike loadFromRaw they leave usesShadow unchanged.
	 */
	private void loadFromAssets(String path, Resources resources, ThemeData data)
	{
		this.themePath = path;
		ThemeDataLoader.applyDefaults(path, resources, data);
	}

	private void loadFromFile(String path, Resources resources, ThemeData data)
	{
		this.themePath = path;
		ThemeDataLoader.applyTheme(path, resources, data);
	}

	private void loadFromResources(String path, Resources resources, ThemeData data)
	{
		this.themePath = path;
		ThemeDataLoader.applyConfig(path, resources, data);
	}

	private void initTheme(String packageName, Resources resources, ThemeData config)
	{
		// The lists are allocated before copyFrom because it appends into them without allocating;
		// imageNames must hold the 22 slots that copyFrom fills.
		this.packageName = packageName;
		this.resources = resources;
		this.imageNames = new String[22];
		this.iconCount = 0;
		this.resourceNames = new ArrayList();
		this.drawableNames = new ArrayList();
		this.componentIndex = new HashMap();
		this.componentCount = 0;

		// Populate data into member fields
		copyFrom(this, config);

		// The last frame becomes the shadow frame, which is skipped when backgrounds are picked;
		// with one frame shadowIndex is 0, and that turns the skip off.
		if (iconCount > 0)
		{
			shadowIndex = iconCount - 1;
		}

		// Strings are resolved on the copied config against the theme package; ready is set last,
		// so an exception before it leaves the loader unready.
		themeConfig.resolveStrings(resources, packageName);
		this.ready = true;
	}

	/**
	 * Without frames the superclass draws; otherwise offset picks a frame cyclically. For example,
	 * with iconCount 4 and shadowIndex 3, offset -7 becomes 7 and then 3, which is the shadow
	 * frame, so frame 2 is drawn.
	 */
	@Override
	protected void drawBackground(Canvas canvas, int offset)
	{
		if (iconCount == 0)
		{
			super.drawBackground(canvas, offset);
		}
		else
		{
			if (offset < 0)
			{
				offset = -offset;
			}

			offset = offset % iconCount;

			if (shadowIndex > 0 && offset == shadowIndex)
			{
				--offset;
			}

			Bitmap bitmap = loadFrame(offset);

			if (bitmap != null)
			{
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
		}
	}

	/**
	 * Returns the frame from the weak cache, loading it at config.sizeInfo size on a miss; a null
	 * load is not cached, so it is retried on the next call.
	 */
	protected Bitmap loadFrame(int index)
	{
		WeakReference[] icons = bitmapCache;

		if (icons == null)
		{
			bitmapCache = icons = new WeakReference[iconCount + 1];
		}

		// Indexes are clamped to the last frame when a shadow frame exists, and otherwise to
		// iconCount.
		int realIndex = Math.min(index, shadowIndex > 0 ? iconCount - 1 : iconCount);

		// 槽位iconCount用于缓存defaultIcon
		int drawIndex = realIndex;

		// Slot iconCount is used only when setShadow set a negative shadowIndex and index equals
		// it; then defaultIcon is returned instead of a file.
		if (isShapeSupportedByDefault() && shadowIndex < 0 && realIndex == shadowIndex)
		{
			drawIndex = iconCount;
		}

		Bitmap bitmap = icons[drawIndex] == null ? null : (Bitmap) icons[drawIndex].get();

		if (bitmap == null)
		{
			if (isShapeSupportedByDefault() && shadowIndex < 0 && realIndex == shadowIndex)
			{
				bitmap = defaultIcon;
			}
			else
			{
				String path = this.themeFiles[realIndex];
				IconMetrics size = config.sizeInfo;

				bitmap = loadBitmap(path, size.width, size.height);
			}

			if (bitmap != null)
			{
				icons[drawIndex] = new WeakReference(bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Draws slot 1 of the renderer config's icons over the canvas at the origin, if that slot is
	 * set.
	 */
	@Override
	protected void drawForeground(Canvas canvas)
	{
		Bitmap bitmap = config.getIcon(1);

		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	/**
	 * Returns null for types 22 and above or for unset slots. Type 9 is sized by iconScale, so 0.8
	 * with a 96x96 icon gives 76x76 after truncation; other types start at -1 by -1 and
	 * applyDimensions sets the size.
	 */
	@Override
	public Bitmap loadMask(int maskType)
	{
		Bitmap bitmap = null;

		if (maskType < 22
			&& imageNames[maskType] != null)
		{
			if (maskType == 9)
			{
				float factor = this.themeConfig.iconScale;

				sizeBuffer[0] = (int) (factor * config.sizeInfo.width);
				sizeBuffer[1] = (int) (factor * config.sizeInfo.height);
			}
			else
			{
				sizeBuffer[0] = -1;
				sizeBuffer[1] = -1;
				config.sizeInfo.applyDimensions(maskType, sizeBuffer, sizeBuffer);
			}

			bitmap = loadBitmap(imageNames[maskType], sizeBuffer[0], sizeBuffer[1]);
		}

		return bitmap;
	}

	/**
	 * Returns false at once when the theme defines no component icons.
	 */
	public boolean hasComponent(ComponentName component)
	{
		return this.componentCount > 0 ? this.componentIndex.containsKey(component) : false;
	}

	/**
	 * A theme icon for the component is returned as loaded, or, when usesShadow is set, rescaled
	 * by IconComposer with scale mode 3 and padding from getShapePadding(index); shapeId only
	 * matters on the fallback to the superclass.
	 */
	@Override
	public Bitmap getComponentIcon(ComponentName component, int index, int shapeId)
	{
		Bitmap bitmap = loadComponentIcon(component);

		if (bitmap != null)
		{
			if (this.usesShadow)
			{
				final int padding = getShapePadding(index);

				IconRule.preparePending(padding, 3,
					false, false, false);

				IconRule rule = IconRule.copyPending();

				return IconComposer.getInstance().createScaledIcon(bitmap, rule, 0f);
			}
		}
		else
		{
			bitmap = super.getComponentIcon(component, index, shapeId);
		}

		return bitmap;
	}

	/**
	 * Returns null if no theme icon is mapped or it fails to load. On success it records, under
	 * the map's lock, which theme icon name the component used in ComponentLabels.pendingLabels.
	 */
	private Bitmap loadComponentIcon(ComponentName component)
	{
		if (this.componentCount > 0)
		{
			Integer inPos = (Integer) this.componentIndex.get(component);

			if (inPos != null)
			{
				int pos = inPos;
				IconMetrics size = config.sizeInfo;
				Bitmap bitmap = loadBitmap(this.componentKeys[pos], size.width, size.height);

				if (bitmap != null)
				{
					// 记录组件所用的主题图标名
					synchronized (ComponentLabels.pendingLabels)
					{
						if (ComponentLabels.pendingLabels.get(component) != null)
						{
							ComponentLabels.pendingLabels.remove(component);
						}

						ComponentLabels.pendingLabels.put(component, this.componentKeys[pos]);
					}

					return bitmap;
				}
			}
		}

		return null;
	}

	/**
	 * Only a defaultShape of 3 or 5 routes icons through IconComposer.createIcon. Shape 0 means
	 * defaultShape, 3 sets the edge flag and 5 clears it, and a null result or any other shape
	 * falls back to the superclass.
	 */
	@Override
	public Bitmap composeIcon(Bitmap icon, int index, int shape)
	{
		Bitmap bitmap;

		if (3 != defaultShape && 5 != defaultShape)
		{
			bitmap = super.composeIcon(icon, index, shape);
		}
		else
		{
			// init must run before createIcon because initBitmaps configures the IconComposer
			// singleton.
			if (needsInit) init();

			shape = shape == 0 ? defaultShape : shape;

			if (shape == 3
				|| shape == 5)
			{
				bitmap = createIcon(icon, index, shape == 3);

				if (bitmap != null)
				{
					return bitmap;
				}
			}

			bitmap = super.composeIcon(icon, index, shape);
		}

		return bitmap;
	}

	/**
	 * Uses the same shape routing as composeIcon, after turning the drawable into a bitmap.
	 */
	@Override
	protected Bitmap composeDrawable(Drawable drawable, int index, int shapeId)
	{
		Bitmap bitmap;

		if (3 != defaultShape && 5 != defaultShape)
		{
			bitmap = super.composeDrawable(drawable, index, shapeId);
		}
		else
		{
			if (needsInit)
			{
				init();
			}

			shapeId = shapeId == 0 ? defaultShape : shapeId;

			if (shapeId == 3
				|| shapeId == 5)
			{
				if (drawable instanceof BitmapDrawable)
				{
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				}
				else
				{
					// Non-bitmap drawables are drawn into drawableScratch on the shared canvas
					// under its lock, and the drawable's bounds are restored afterwards; the copy
					// frees the scratch bitmap for the next caller, and the canvas is pointed back
					// to emptyBitmap.
					synchronized (sharedCanvas)
					{
						bitmap = drawableScratch;
						sharedCanvas.setBitmap(bitmap);
						Rect oldBounds = new Rect(drawable.getBounds());
						drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
						drawable.draw(sharedCanvas);
						drawable.setBounds(oldBounds);
						bitmap = bitmap.copy(bitmap.getConfig(), false);
						sharedCanvas.setBitmap(emptyBitmap);
					}
				}

				bitmap = createIcon(bitmap, index, shapeId == 3);

				if (bitmap != null)
				{
					return bitmap;
				}
			}

			bitmap = super.composeDrawable(drawable, index, shapeId);
		}

		return bitmap;
	}

	/**
	 * Recycles the theme's bitmaps, empties and nulls every list and array, resets counts and
	 * shadowIndex, and calls the superclass last; the theme data is gone afterwards.
	 */
	@Override
	public void release()
	{
		this.themeConfig = null;

		if (this.drawableNames != null)
		{
			this.drawableNames.clear();
			this.drawableNames = null;
		}

		if (this.resourceNames != null)
		{
			this.resourceNames.clear();
			this.resourceNames = null;
		}

		if (this.bitmaps != null)
		{
			this.bitmaps.clear();
			this.bitmaps = null;
		}

		if (this.backgroundBitmap != null)
		{
			if (this.backgroundBitmap.isRecycled() == false)
			{
				backgroundBitmap.recycle();
			}

			this.backgroundBitmap = null;

		}

		if (this.foregroundBitmap != null)
		{
			if (this.foregroundBitmap.isRecycled() == false)
			{
				foregroundBitmap.recycle();
			}

			this.foregroundBitmap = null;
		}

		if (this.defaultIcon != null)
		{
			if (this.defaultIcon.isRecycled() == false)
			{
				defaultIcon.recycle();
			}

			this.defaultIcon = null;
		}

		if (this.drawableScratch != null)
		{
			if (this.drawableScratch.isRecycled() == false)
			{
				drawableScratch.recycle();
			}

			this.drawableScratch = null;
		}

		if (this.componentIndex != null)
		{
			this.componentIndex.clear();
			this.componentIndex = null;
		}

		this.componentCount = 0;

		if (this.componentKeys != null)
		{
			for (int i = 0, n = this.componentKeys.length; i < n; i++)
			{
				this.componentKeys[i] = null;
			}
		}

		this.componentKeys = null;
		this.bitmapCache = null;
		this.iconCount = 0;
		this.shadowIndex = 0;
		this.random = null;

		if (this.themeFiles != null)
		{
			for (int i = 0, n = this.themeFiles.length; i < n; i++)
			{
				this.themeFiles[i] = null;
			}
		}

		this.themeFiles = null;

		if (this.imageNames != null)
		{
			for (int i = 0, n = this.imageNames.length; i < n; i++)
			{
				this.imageNames[i] = null;
			}
		}

		this.imageNames = null;
		this.themePath = null;
		super.release();
	}

	/**
	 * Opens the wallpaper at index as a raw resource; an index past the list, an unresolved name
	 * or a missing resource gives null.
	 */
	public InputStream openStream(int index)
	{
		InputStream stream = null;

		if (index < resourceNames.size())
		{
			String resourceName = (String) resourceNames.get(index);
			int resourceId = getResourceId(resourceName);

			if (resourceId != 0)
			{
				try
				{
					stream = resources.openRawResource(resourceId);
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}

		return stream;
	}

	/**
	 * Counts preview names, not the background frames held in the iconCount field.
	 */
	public int getIconCount()
	{
		return drawableNames.size();
	}

	/**
	 * Loads the preview icon named in image slot 20, the same slot ThemeLoader resolves as an
	 * entry's icon id.
	 */
	public Bitmap getIconBitmapAt(int width, int height)
	{
		return loadBitmap(imageNames[20], width, height);
	}

	/**
	 * Returns the preview bitmap at index, or null when index is past the list.
	 */
	public Bitmap getBitmapByIndex(int index, int width, int height)
	{
		return index >= drawableNames.size() ? null :
			loadBitmap((String) drawableNames.get(index), width, height);
	}

	/**
	 * Clears names and fills it with the non-null component icon names; returns false only when
	 * names is null.
	 */
	public boolean collectNames(ArrayList names)
	{
		boolean ok = false;

		if (names != null)
		{
			names.clear();
			ok = true;

			if (componentKeys != null)
			{
				for (String name : componentKeys)
				{
					if (name != null)
					{
						names.add(name);
					}
				}
			}
		}

		return ok;
	}

	public Bitmap loadBitmapByName(String name)
	{
		if (name == null)
		{
			return null;
		}

		// The size starts at -1 by -1, and applyDimensions sets it for dimension type 7.
		sizeBuffer[0] = -1;
		sizeBuffer[1] = -1;
		config.sizeInfo.applyDimensions(7, sizeBuffer, sizeBuffer);

		return loadBitmap(name, sizeBuffer[0], sizeBuffer[1]);
	}

	/**
	 * Copies parsed theme data into the loader; expects imageNames, resourceNames, drawableNames
	 * and componentIndex to be allocated already, as initTheme does.
	 */
	protected static void copyFrom(ThemeIconLoader m, ThemeData src)
	{
		// src.images must hold at least 22 entries.
		String[] systemIconNames = src.images;
		String[] iconNames = m.imageNames;

		for (int i = 0; i < 22; i++)
		{
			iconNames[i] = systemIconNames[i];
		}

		// Wallpapers and previews are appended to the existing lists, which are not cleared first.
		List dst = m.resourceNames;

		for (Object wallpaper : src.wallpapers)
		{
			dst.add(wallpaper);
		}

		dst = m.drawableNames;

		for (Object preview : src.previews)
		{
			dst.add(preview);
		}

		List backgrounds = src.backgrounds;
		int count = backgrounds != null ? backgrounds.size() : 0;

		// themeFiles is reused when its length matches and replaced otherwise; iconCount becomes
		// the backgrounds count.
		if (count > 0)
		{
			String[] themeFiles = m.themeFiles;

			if (themeFiles == null || themeFiles.length != count)
			{
				themeFiles = new String[count];
			}

			int index = 0;
			Iterator iterator = backgrounds.iterator();

			while (iterator.hasNext())
			{
				themeFiles[index++] = (String) iterator.next();
			}

			m.themeFiles = themeFiles;
			m.iconCount = index;
		}
		else
		{
			m.themeFiles = null;
			m.iconCount = 0;
		}

		HashMap icons = src.icons;
		count = icons != null ? icons.size() : 0;

		// Each icon name gets the next index, and every keyword in its list maps to that index;
		// {"phone": [k1, k2], "mail": [k3]} gives keys [phone, mail] in map order and index {k1:0,
		// k2:0, k3:1}. A keyword listed twice keeps the later index, and no icons leaves
		// componentKeys and componentCount as they were.
		if (count > 0)
		{
			HashMap idx = m.componentIndex;
			String[] keys = m.componentKeys;

			if (keys == null || keys.length != count)
			{
				keys = new String[count];
			}

			int index = 0;
			idx.clear();

			for (Map.Entry entry : (Set<Map.Entry>) icons.entrySet())
			{
				keys[index] = (String) entry.getKey();
				List keywords = (List) entry.getValue();

				if (keywords != null)
				{
					for (Object keyword : keywords)
					{
						idx.put(keyword, index);
					}
				}

				index++;
			}

			m.componentKeys = keys;
			m.componentCount = index;
		}

		// defaultShape comes from the theme's scaleMode, which selects the IconComposer path in
		// composeIcon and composeDrawable.
		m.themeConfig = new ThemeConfig(src.config);
		m.defaultShape = m.themeConfig.scaleMode;
	}

	@Override
	protected float getScale()
	{
		return this.themeConfig.scaleFactor;
	}

	@Override
	protected RectF getIconBounds()
	{
		return this.themeConfig.scaleRegion;
	}

	/**
	 * Runs the superclass setup first, then loads the frames and configures IconComposer.
	 */
	@Override
	protected void init()
	{
		super.init();
		initBitmaps();
	}

	/**
	 * Loads every frame eagerly and passes the frames, the background, the foreground, the
	 * superclass overlay, cover and shadow bitmaps, and padding, margin and scaleMode to the
	 * IconComposer singleton, so the last loader initialized sets the shared parameters.
	 */
	private void initBitmaps()
	{
		this.bitmaps = new ArrayList();

		for (int i = 0; i < iconCount; i++)
		{
			bitmaps.add(loadFrame(i));
		}

		this.backgroundBitmap = config.getIcon(1);
		this.foregroundBitmap = config.getIcon(2);
		IconMetrics size = config.sizeInfo;

		IconComposer.getInstance().setParams(
			size.width, size.height,
			bitmaps, null, null,
			backgroundBitmap, foregroundBitmap,
			overlayBitmap, coverBitmap, shadowBitmap, themeConfig.padding, themeConfig.marginRatio,
			themeConfig.scaleMode);

		// The scratch bitmap matches the frame size; the composer mask is loaded by a fixed name
		// and may be null.
		drawableScratch = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		IconComposer.getInstance().mask = loadBitmap("icbk_shadow_cover_mask_mask", size.width, size.height);
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
	}

	private Bitmap createIcon(Bitmap icon, int index, boolean edge)
	{
		Bitmap bitmap = IconComposer.getInstance().
			createIcon(icon, index, edge);
		return bitmap;
	}

	/**
	 * Returns a frame index, not a pixel padding. With iconCount 4 and shadowIndex 3, index -1
	 * gives 3, 7 gives 3 and then 2, and -5 gives 1. With shadowIndex 0, a hit on 0 moves up to 1,
	 * capped at iconCount - 1.
	 */
	@Override
	protected int getShapePadding(int index)
	{
		int thisIndex = 0;

		if (iconCount <= 1)
		{
			thisIndex = 0;
		}
		else
		{
			if (index == -1)
			{
				thisIndex = shadowIndex;
			}
			else
			{
				thisIndex = Math.abs(index % iconCount);

				// 避开阴影帧
				if (thisIndex == shadowIndex)
				{
					if (shadowIndex > 0)
					{
						--thisIndex;
					}
					else
					{
						++thisIndex;
						thisIndex = Math.min(thisIndex, iconCount - 1);
					}
				}
			}
		}

		return thisIndex;
	}

	/**
	 * Clipping and scaling depend on the foreground and background bitmaps, which exist only after
	 * initBitmaps.
	 */
	@Override
	protected boolean shouldClip()
	{
		return this.foregroundBitmap != null;
	}

	@Override
	protected boolean shouldScale()
	{
		return this.backgroundBitmap != null;
	}

	/**
	 * Taken from the theme's iconDesigner flag.
	 */
	@Override
	protected boolean isShapeSupportedByDefault()
	{
		return this.themeConfig.iconDesigner;
	}

	protected int getShadowIndex()
	{
		return shadowIndex;
	}

	/**
	 设置阴影帧的索引和对应的图片
	 */
	protected void setShadow(int index, Bitmap bitmap)
	{
		// Overrides the shadowIndex that initTheme derived; the bitmap becomes defaultIcon and is
		// recycled by release.
		this.shadowIndex = index;
		this.defaultIcon = bitmap;
	}

	/**
	 * shapeId is turned into a frame index for padding. Mode 1 uses scale mode 0, mode 4 uses
	 * scale mode 2 with getScale(), and other modes use scale mode 1 with size 0.
	 */
	@Override
	public Bitmap applyEffect(Bitmap copy, int shapeId, int mode)
	{
		final int padding = getShapePadding(shapeId);
		int scaleMode = 1;
		float size = 0f;

		switch (mode)
		{
			case 1:
				scaleMode = 0;
				break;

			case 2:
			{
				// No padding attribute leaves padding null, which means none, as in IconComposer.
				Rect pad = themeConfig.padding != null ? themeConfig.padding : new Rect();
				// Scale mode 3 applies when the bitmap fits the label height minus padding;
				// labelHeight 100 with 10 padding per side leaves 80x80, so a 72x72 bitmap gets 3
				// and a 96x96 one gets 1.
				int desireWidth = config.sizeInfo.labelHeight - pad.left - pad.right;
				int desireHeight = config.sizeInfo.labelHeight - pad.top - pad.bottom;

				int width = copy.getWidth();
				int height = copy.getHeight();

				scaleMode = desireWidth >= width && desireHeight >= height ?
					3 : 1;

				break;
			}

			case 4:
				size = getScale();
				scaleMode = 2;
				break;
		}

		IconRule.preparePending(padding, scaleMode, shouldScale(), false, false);
		IconRule rule = IconRule.copyPending();

		return IconComposer.getInstance().createScaledIcon(copy, rule, size);
	}
}
