/*
 * Switches mobile data on or off and reports its state through a ConnectivityManager obtained once
 * in the constructor. Each public method branches on the SDK level from PackageUtils. Below 9,
 * both enable and disable only open the phone settings screen so the user can make the change
 * there. From 9 on, they call HiddenApiHelper with the stored manager. The state query reads
 * through HiddenApiHelper on every level.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import cn.belrotor.launcher2.PackageUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * Functions for general data connection management.
 * 
 */
public class DataConnectionManager {

	/** The context this class is associated with, i.e. a parent application. */
	Context context;

	/** The ConnectivityManager this class use to control the data connection. */
	ConnectivityManager connectivityManager;

	/**
	 * Constructor of the class to handle the data connection.
	 * 
	 * @param context
	 * the context this class is associated with
	 */
	public DataConnectionManager( final Context context ) {
		this.context = context;
		// Fetched once here and reused by every HiddenApiHelper call, so an instance stays tied to
		// the context it was built with.
		this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Enables data connection for Android API Level >= 9.
	 */
	private void enableMobileData() {
		HiddenApiHelper.setMobileDataEnabled(this.connectivityManager, true);
	}

	/**
	 * Opens the com.android.phone.Settings activity.
	 */
	private void openPhoneSettings() {
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("com.android.phone", "com.android.phone.Settings");

		try {
			this.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

			// Any failure of startActivity, such as no matching activity, is printed and shown as
			// a short toast rather than thrown to the caller.
			Toast.makeText(this.context, R.string.open_gprs_setting_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the data connection settings for API Level < 9. Actually, a phone
	 * settings activity is the one.
	 */
	private void openLegacyDataSettings() {
		this.openPhoneSettings();
	}

	/**
	 * Reads the data connection state.
	 * 
	 * @return true if the data connection is enabled, false otherwise
	 */
	private boolean isLegacyDataEnabled() {
		return this.readMobileDataState();
	}

	/**
	 * Reads the data connection state.
	 * 
	 * @return true if the data connection is enabled, false otherwise
	 */
	private boolean readMobileDataState() {
		return HiddenApiHelper.getMobileDataEnabled(this.connectivityManager);
	}

	/**
	 * Disables data connection for Android API Level >= 9.
	 */
	private void disableMobileData() {
		HiddenApiHelper.setMobileDataEnabled(this.connectivityManager, false);
	}

	/**
	 * Opens the data connection settings for API Level < 9. Actually, a phone
	 * settings activity is the one.
	 */
	private void openLegacyDataSettingsAlt() {
		this.openPhoneSettings();
	}

	/**
	 * Enables the data connection.
	 */
	public void enableData() {
		// Below level 9 nothing is switched here, and the method returns with the data state
		// unchanged; the user must change it on the settings screen.
		if (PackageUtils.getSdkVersion() < 9) {
			this.openLegacyDataSettings();
		} else {
			this.enableMobileData();
		}
	}

	/**
	 * Disables the data connection.
	 */
	public void disableData() {
		if (PackageUtils.getSdkVersion() < 9) {
			this.openLegacyDataSettingsAlt();
		} else {
			this.disableMobileData();
		}
	}

	/**
	 * Determines whether the data connection is enabled.
	 * 
	 * @return true if the data connection is enabled, false otherwise
	 */
	public boolean isDataConnected() {
		// Both branches end in the same HiddenApiHelper read, so the result does not depend on the
		// SDK level.
		return (PackageUtils.getSdkVersion() < 9) ? this.isLegacyDataEnabled() : this.readMobileDataState();
	}
}
