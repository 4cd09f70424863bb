/*
 * An empty final class with no members.
 */
package mobi.ralvoto.wallpaper;

public final class ResourceIds {
}
