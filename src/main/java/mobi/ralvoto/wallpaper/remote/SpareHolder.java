/*
 * Declares an empty package-private class without any fields or methods.
 */
package mobi.ralvoto.wallpaper.remote;

class SpareHolder {
}
