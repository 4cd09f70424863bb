/*
 * Final class with no members, so it holds no state or behaviour.
 */
package mobi.ralvoto.guide;

public final class ReservedHolder {
}
