/*
 * Short names for the guide's drawable ids; each equals its value in the launcher6i R class, so it
 * holds only within one build.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher6i.R;

/** The guide's pictures; BACKGROUND and defaultIcon are bitmaps. */
public final class GuideDrawables {
	public static final int BACKGROUND = R.drawable.guide_background;
	public static final int defaultIcon = R.drawable.guide_default_icon;
	public static final int notificationIcon = R.drawable.guide_notification;
	public static final int installIcon = R.drawable.guide_install;
	public static final int installedIcon = R.drawable.guide_installed;
	public static final int detailErrorBackground = R.drawable.guide_detail_error;
}
