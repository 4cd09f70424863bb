/*
 * A single resource ID hard-coded as an int constant.
 */
package mobi.ralvoto.resource;


public final class ViewIdRes {
    public static final int DIALOG_THEME = 0x7f0d000b ;
}
