/*
 * Holds display details and preview bitmaps of one theme, with defaults for the package pattern
 * and theme name; recycle frees the bitmaps.
 */
package cn.belrotor.theme2;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ThemeInfo
{
	public String packageName;
	public String packagePattern = "mobi.ralvoto.launcher.theme.*";
	public String themeName = "Default Theme";
	public String version;
	public String author;
	public int previewIndex;
	public Bitmap preview;
	public ArrayList previewBitmaps = new ArrayList();

	/**
	 * Recycles each preview and the main preview, then nulls the list, so later calls do nothing;
	 * preview is left alone when the list is already null.
	 */
	public void recycle()
	{
		if (previewBitmaps != null)
		{
			for (int i = 0; i < previewBitmaps.size(); ++i)
			{
				Bitmap bitmap = (Bitmap) previewBitmaps.get(i);

				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}

			if (preview != null && !preview.isRecycled())
			{
				preview.recycle();
				preview = null;
			}

			previewBitmaps.clear();
			previewBitmaps = null;
		}
	}
}
