/*
 * Empty final class with no members; it holds no values at all.
 */
package mobi.ralvoto.styleable;

public final class ResourcePlaceholder {
}
