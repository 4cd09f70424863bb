/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.ralvoto.wallpaper.remote;

class Placeholder {
}
