/*
 * Drawable resource IDs hard-coded as int constants.
 */
package mobi.ralvoto.resource;

public final class DrawableRes {
    public static final int NEGATIVE_BUTTON = 0x7f02026b;
    public static final int NEUTRAL_BUTTON = 0x7f02026c;
    public static final int POSITIVE_BUTTON = 0x7f02026e;
}
