/*
 * Exposes three navigation drawable ids from R as public int constants, in first, second and third
 * order.
 */
package mobi.ralvoto.wallpaper;

public final class DrawableResourceIds {

	public static final int drawableIdFirst = R.drawable.mobi_navi_1;

	public static final int drawableIdSecond = R.drawable.mobi_navi_2;

	public static final int drawableIdThird = R.drawable.mobi_navi_3;
}
