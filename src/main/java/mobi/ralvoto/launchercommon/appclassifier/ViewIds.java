/*
 * View ids of the app classifier screen and its rows, as constants: the status line and app list
 * on the screen, and icon, name, package name and category in each row.
 */
package mobi.ralvoto.launchercommon.appclassifier;

import mobi.ralvoto.launcher6i.R;

/**
 * The views of the classifier screen (LayoutIds.activityLayout) and of its rows
 * (LayoutIds.listItemLayout).
 */
public final class ViewIds {
	public static final int statusTextId = R.id.classifier_status;
	public static final int appListId = R.id.classifier_list;
	public static final int iconId = R.id.classifier_icon;
	public static final int nameId = R.id.classifier_name;
	public static final int packageNameId = R.id.classifier_package;
	public static final int categoryId = R.id.classifier_category;
}
