/*
 * Holds what ThemeLoader keeps of one usable theme after its loader is released: package, theme
 * path as name, index, preview icon id, resolved icon resource ids and a config copy. All fields
 * but selected are final.
 */
package cn.belrotor.theme2;

public final class ThemeEntry
{
	final String packageName;
	final String name;
	final int index;
	final int iconId;
	/**
	 * Number of valid ids at the front of iconIds; the array can be longer, with its tail left 0.
	 */
	final int iconCount;
	final int[] iconIds;

	// 主题配置信息的副本
	final ThemeConfig config;
	boolean selected = false;

	protected ThemeEntry(String packageName,
		String name, int index, int iconId,
		int iconCount, int[] iconIds,
		ThemeConfig config)
	{
		this.packageName = packageName;
		this.name = name;
		this.index = index;
		this.iconId = iconId;
		this.iconCount = iconCount;
		this.iconIds = iconIds;
		this.config = new ThemeConfig(config);
	}

	public int getIconCount()
	{
		return iconCount;
	}

	public String getName()
	{
		return name;
	}

	public int getIndex()
	{
		return index;
	}

	public ThemeConfig getConfig()
	{
		return config;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
