package mobi.ralvoto.wallpaper.loader;

import java.lang.ref.SoftReference;

/**
 * Category entry; thumbRef lets the thumbnail be reclaimed under memory pressure.
 */
public class CategoryItem 
{
	public int id;
	public String title;
	public String thumbUrl;	
	public int count;
	public SoftReference thumbRef;
	public CategoryItem()
	{
	}
}
