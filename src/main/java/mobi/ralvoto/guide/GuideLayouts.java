/*
 * Layout resource ids of the guide, gathered as constants: main screen, detail page, header, app
 * row, notification and loading dialog.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher6i.R;

/** The guide's layouts. */
public final class GuideLayouts {
	public static final int GUIDE = R.layout.guide;
	public static final int DETAIL = R.layout.guide_detail;
	public static final int headerLayout = R.layout.guide_header;
	public static final int appItemLayout = R.layout.guide_app_item;
	public static final int notificationLayout = R.layout.guide_notification;
	public static final int loadingDialog = R.layout.guide_loading;
}
