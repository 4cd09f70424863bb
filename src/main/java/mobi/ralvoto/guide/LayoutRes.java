/*
 * Holds a single fixed integer layout resource ID, layoutMain.
 */
package mobi.ralvoto.guide;

public final class LayoutRes {

  public static final int layoutMain = (0x7F0D0005);

}
