/*
 * Exposes the dialog style id from R as a public int constant.
 */
package mobi.ralvoto.wallpaper;

public final class StyleResourceIds {

	public static final int styleId = R.style.Mobi_Dialog;
}
