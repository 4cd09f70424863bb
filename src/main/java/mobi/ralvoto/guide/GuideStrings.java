/*
 * String resource ids of the guide, gathered as constants: the default and loading texts, the
 * three section titles, the error banner and detail error, the install, installed and update
 * labels, and the download notices from already downloading to complete.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.launcher6i.R;

/** The guide's texts. */
public final class GuideStrings {
	public static final int DEFAULT_TEXT = R.string.guide_default_text;
	public static final int LOADING_MESSAGE = R.string.guide_loading;
	/**
	 * SECTION_ONE to SECTION_THREE point at the self, apps and featured resources in that order;
	 * the constant names don't say which, so check the resource name before reordering sections.
	 */
	public static final int SECTION_ONE = R.string.guide_section_self;
	public static final int SECTION_TWO = R.string.guide_section_apps;
	public static final int SECTION_THREE = R.string.guide_section_featured;
	public static final int errorTitle = R.string.guide_banner_title;
	public static final int errorMessage = R.string.guide_banner_message;
	public static final int detailErrorMessage = R.string.guide_detail_error;
	public static final int installLabel = R.string.guide_install;
	public static final int installedLabel = R.string.guide_installed;
	public static final int updateLabel = R.string.guide_update;
	public static final int alreadyDownloading = R.string.guide_already_downloading;
	public static final int downloadStarted = R.string.guide_download_started;
	public static final int downloadFailed = R.string.guide_download_failed;
	public static final int downloadComplete = R.string.guide_download_complete;
}
