/*
 * Exposes the primary and secondary button ids from R as public int constants.
 */
package mobi.ralvoto.wallpaper;

public final class ButtonResourceIds {
	public static final int buttonIdSecondary = R.id.buttonSecondary;

	public static final int buttonIdPrimary = R.id.buttonPrimary;
}
