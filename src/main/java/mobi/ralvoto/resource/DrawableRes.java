package mobi.ralvoto.resource;

public final class DrawableRes {
    public static final int ICON_1 = 0x7f02026b;
    public static final int ICON_2 = 0x7f02026c;
    public static final int ICON_3 = 0x7f02026e;
}
