/*
 * Exposes the primary and secondary page indicator view ids from R.
 */
package mobi.ralvoto.wallpaper;

public final class ViewResourceIds {
	/**
	 * 翻页提示view
	 */
	public static final int viewIdSecondary = R.id.pageIndicatorSecondary;

	/**
	 * 翻页提示view
	 */
	public static final int viewIdPrimary = R.id.pageIndicatorPrimary;
}
