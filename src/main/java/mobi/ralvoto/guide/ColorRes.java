/*
 * Holds two fixed integer colour resource IDs that the app list adapter reads.
 */
package mobi.ralvoto.guide;

public final class ColorRes {

  public static final int colorPrimary = (0x7F080011);

  public static final int colorSecondary = (0x7F080010);

}
