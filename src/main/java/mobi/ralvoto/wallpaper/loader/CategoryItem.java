/*
 * Plain data holder for one wallpaper category: id, name, thumbnail file, item count and a cached
 * bitmap.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class CategoryItem 
{
	public int categoryId;
	public String name;
	public String thumbnailFile;	
	public int count;
	/**
	 * Soft reference, so the garbage collector may clear the bitmap under memory pressure; callers
	 * must handle get() returning null.
	 */
	public SoftReference<Bitmap> bitmap;
	public CategoryItem()
	{
	}
}
