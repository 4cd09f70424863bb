/*
 * Lists the guide's view ids from the launcher6i R class under short names for findViewById,
 * grouped by the layout they belong to.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher6i.R;

/**
 * The views of the guide's layouts (GuideLayouts): its screen, the detail screen, the list's rows,
 * the download notification and the loading dialog.
 */
public final class GuideIds {
	/**
	 * The upper-case ids in this first group are the main guide screen's views, with the dialog's
	 * cancel button last.
	 */
	public static final int LIST = R.id.guide_list;
	public static final int PERCENT = R.id.guide_percent;
	public static final int RETRY_VIEW = R.id.guide_retry;
	public static final int PERCENT_LABEL = R.id.guide_percent_label;
	public static final int HEADER_LABEL = R.id.guide_header_label;
	public static final int CONTENT_CONTAINER = R.id.guide_content;
	public static final int INSTALL_BUTTON = R.id.guide_install_button;
	public static final int INSTALL_LAYOUT = R.id.guide_install_layout;
	public static final int BANNER_IMAGE = R.id.guide_banner_image;
	public static final int BANNER_TITLE = R.id.guide_banner_title;
	public static final int BANNER_DESCRIPTION = R.id.guide_banner_description;
	public static final int DIALOG_CANCEL_BUTTON = R.id.guide_dialog_cancel;

	/**
	 * CONTAINER, TITLE, IMAGE and ANIMATED_VIEW are the detail screen's views.
	 */
	public static final int CONTAINER = R.id.guide_detail_container;
	public static final int TITLE = R.id.guide_detail_title;
	public static final int IMAGE = R.id.guide_detail_image;
	public static final int ANIMATED_VIEW = R.id.guide_detail_animation;

	/**
	 * The lower-case ids are a list row's views, except headerTitleId, which is the title of a
	 * section header row.
	 */
	public static final int headerTitleId = R.id.guide_section_title;
	public static final int iconId = R.id.guide_icon;
	public static final int titleId = R.id.guide_title;
	public static final int descriptionId = R.id.guide_app_description;
	public static final int percentId = R.id.guide_app_percent;
	public static final int actionId = R.id.guide_app_action;
	public static final int itemContainerId = R.id.guide_app_item;

	/**
	 * These two are the download notification's percent text and progress bar.
	 */
	public static final int percentTextId = R.id.guide_notification_percent;
	public static final int progressBarId = R.id.guide_notification_progress;

	/**
	 * The loading dialog's message, animation and the container holding them.
	 */
	public static final int loadingMessage = R.id.guide_loading_message;
	public static final int loadingAnimation = R.id.guide_loading_animation;
	public static final int loadingContainer = R.id.guide_loading_container;
}
