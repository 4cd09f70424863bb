/*
 * Integer resource ids for the list row and activity layouts.
 */
package mobi.ralvoto.launchercommon.appclassifier;

public final class LayoutIds {
	public static final int listItemLayout = 2130903158;
	public static final int activityLayout = 2130903159;
}
