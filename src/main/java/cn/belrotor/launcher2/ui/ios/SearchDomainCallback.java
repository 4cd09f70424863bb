/*
 * Verification callback for SearchDomainSettings that turns each outcome into a dialog or a
 * cleanup. Valid and invalid results show a dialog and write the boolean "searching_engine_flag"
 * through AlarmPrefs: false when valid, true when invalid. Unknown, broken and error results call
 * settings.remove with the checked apk name. reset and pause show warning dialogs whose listeners
 * do nothing when clicked, and resume and stop have empty bodies.
 */
package cn.belrotor.launcher2.ui.ios;

import cn.belrotor.ioslikeui.IosLikeDialogs;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.verify.strategy.VerifyCallback;

class SearchDomainCallback implements VerifyCallback {
	final SearchDomainSettings settings;

	SearchDomainCallback(SearchDomainSettings settings) {
		this.settings = settings;
	}

	@Override
	public void reset() {
		DialogHelper.showWarningDialog(settings, new SearchDomainCancelListener(this), new SearchDomainDismissListener(this));
	}

	@Override
	public void pause() {
		DialogHelper.showWarningDialog(settings, new SearchDomainNeutralListener(this), new SearchDomainOkListener(this));
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void onUnknown(CheckResult info) {
		String apk = info.apkName;
		// All three failure outcomes share this cleanup: the settings screen drops the entry for
		// this apk.
		settings.remove(apk);
	}

	@Override
	public void onValid(CheckResult info) {
		IosLikeDialogs.showAlertRes(
				settings,
				R.string.remove_app_license_valid_extra_title,
				R.string.remove_app_license_valid_extra_des,
				new ValidLicenseConfirmListener(this),
				new ValidLicenseCancelListener(this)
				);

		// The flag is written as soon as the dialog is requested, without waiting for the user's
		// choice.
		AlarmPrefs.putFlag(settings, "searching_engine_flag", false);
	}

	@Override
	public void onInvalid(CheckResult info) {
		IosLikeDialogs.showAlert(
				settings,
				settings.getResources().getString(R.string.remove_app_license_extra_dec),
				settings.getResources().getString(R.string.license_title_invalid),
				new AppClickListener(this, info),
				settings,
				R.string.remove_app_license_get_button);
		// This is the reverse of the valid case, so the flag always holds the most recent valid or
		// invalid result.
		AlarmPrefs.putFlag(settings, "searching_engine_flag", true);
	}

	@Override
	public void onBroken(CheckResult info) {
		String apk = info.apkName;
		settings.remove(apk);
	}

	@Override
	public void onError(CheckResult info) {
		String apk = info.apkName;
		settings.remove(apk);
	}
}
