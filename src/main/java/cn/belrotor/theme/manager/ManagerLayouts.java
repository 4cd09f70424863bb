package cn.belrotor.theme.manager;

/**
 * Resource management.
 */
public final class ManagerLayouts {

	/**
	 * Alias of the preview gallery's aspect, in percent.
	 */
	public static final int previewAspect = R.integer.main_activity;
}
