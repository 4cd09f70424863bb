/*
 * A single resource ID hard-coded as an int constant.
 */
package mobi.ralvoto.resource;

public final class ItemIdRes {
    public static final int ITEM_ID = 0x7f090019;
}
