/*
 * Reacts to verification results by updating the shared IosLikeSettingActivity. Valid results show
 * an alert, set the "remove_apphub_flag" preference to true and post message 33 to the activity's
 * handler. Invalid results show an alert whose button is wired to AppShortcutClickListener and set
 * the flag to false. Unknown, broken and error results show the result message as a toast. reset
 * and pause show a warning dialog with their Hub listener pairs, while resume and stop do nothing.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

import cn.belrotor.ioslikeui.IosLikeDialogs;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.verify.strategy.VerifyCallback;

class LicenseCheckCallback implements VerifyCallback {
    final IosLikeSettingActivity settingsActivity;

    LicenseCheckCallback(IosLikeSettingActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void reset() {
        DialogHelper.showWarningDialog(this.settingsActivity.context,
                new HubLicenseOkListener(this),
                new HubLicenseCancelListener(this));
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        DialogHelper.showWarningDialog(this.settingsActivity.context,
                new HubRemoveOkListener(this),
                new HubRemoveCancelListener(this));
    }

    @Override
    public void stop() {
    }

    @Override
    public void onUnknown(CheckResult result) {
        String message = result.message;
        settingsActivity.showToast(message);
    }

    @Override
    public void onValid(CheckResult result) {
        IosLikeDialogs.showSimpleAlert(this.settingsActivity.context, R.string.remove_app_license_valid_extra_title, R.string.remove_app_license_valid_extra_des);
        AlarmPrefs.putFlag(this.settingsActivity.context, "remove_apphub_flag", true);
        // obtain sets the activity's handler as the message target. The message is kept in the
        // activity's message field as well as sent.
        this.settingsActivity.message = Message.obtain(this.settingsActivity.handler, 33);
        this.settingsActivity.handler.sendMessage(this.settingsActivity.message);
    }

    @Override
    public void onInvalid(CheckResult result) {
        IosLikeDialogs.showAlert(
                this.settingsActivity.context,
                this.settingsActivity.context.getResources().getString(  R.string.remove_app_license_extra_dec ),
                this.settingsActivity.context.getResources().getString( R.string.license_title_invalid ),
                new AppShortcutClickListener(this, result),
                this.settingsActivity,
                R.string.remove_app_license_get_button
        );
        AlarmPrefs.putFlag(this.settingsActivity.context, "remove_apphub_flag", false);
    }

    @Override
    public void onBroken(CheckResult result) {
        String message = result.message;
        settingsActivity.showToast(message);
    }

    @Override
    public void onError(CheckResult result) {
        String message = result.message;
        settingsActivity.showToast(message);
    }
}
