/*
 * Three steps for navigation: one item back, stay on the current one, or one item forward.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Where ImageLoader.navigate moves from the previewed position.
 */
public enum LoadDirection {
	PREVIOUS, CURRENT, NEXT
}
