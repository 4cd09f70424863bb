/*
 * Declares an empty final class with no members.
 */
package mobi.ralvoto.launchercommon.appclassifier;

public final class EmptyHolder{
}
