package cn.belrotor.theme.manager;

/**
 * Resource management.
 */
public final class ManagerLayouts {

	/**
	 * Alias of the generated main layout id.
	 */
	public static final int layoutMain = R.layout.main_activity;
}
