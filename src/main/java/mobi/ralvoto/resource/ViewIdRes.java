package mobi.ralvoto.resource;


public final class ViewIdRes {
    public static final int VIEW_ID = 0x7f0d000b ;
}
