/*
 * Holds mutable pixel metrics for icon layout, starting from fixed defaults; equals compares all
 * nine fields and copyFrom overwrites all nine from another instance.
 */
package cn.belrotor.launcher2;

public class IconMetrics {
	public int iconWidth = 80;
	public int iconHeight = 100;
	public int textHeight = 72;
	public int cellHeight = 81;
	public int paddingLeft = 10;
	public int paddingRight =10;
	public int paddingTop = 10;
	
	public int marginLeft = 0;
	public int marginTop = 0;
	
	public IconMetrics() {
	}

	@Override
	public boolean equals(Object o)
	{
		// A null or non-IconMetrics argument is never equal.
		if(o instanceof IconMetrics)
		{
			IconMetrics im = (IconMetrics)o;
			return im.iconHeight == iconHeight && im.iconWidth == iconWidth && im.cellHeight == cellHeight
					&& im.paddingLeft == paddingLeft && im.textHeight == textHeight && im.paddingRight == paddingRight
					&& im.marginLeft == marginLeft && im.marginTop == marginTop && im.paddingTop == paddingTop;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * im must be non-null; after the copy, equals(im) holds.
	 */
	public void copyFrom(IconMetrics im)
	{
		this.iconWidth = im.iconWidth;
		this.iconHeight = im.iconHeight;
		this.textHeight = im.textHeight;
		this.cellHeight = im.cellHeight;
		this.paddingLeft = im.paddingLeft;
		this.paddingRight = im.paddingRight;
		this.paddingTop = im.paddingTop;
		this.marginLeft = im.marginLeft;
		this.marginTop = im.marginTop;
	}
}
