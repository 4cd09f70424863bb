/*
 * Offline-mode reactions to a CheckResult. A valid result only stores the result as config.
 * Unknown, invalid, broken and error each show a dialog, clear the config and mark the state
 * uninitialized.
 */
package mobi.ralvoto.verify.strategy.offline;

import android.content.Context;

import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.dialog.ErrorCodeClickListener;
import mobi.ralvoto.dialog.ActionClickListener;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.ResultHandler;

public class OfflineResultHandler implements ResultHandler {

	private Context appContext = null;
	
	@Override
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}
	
	@Override
	public void onUnknown(CheckResult result) {
		// Same renewal dialog and wipe as the fallback variant: buttons post 10004 and 10003.
		DialogHelper.showRenewalDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ErrorCodeClickListener(appContext, 10003, 0, 0));
		
		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onValid(CheckResult result) {
		// Stores the config only; the initialized flag is left as it was and no dialog appears.
		RatingUtil.setConfig(result);
	}

	@Override
	public void onInvalid(CheckResult result) {
		// 密钥失效，显示页面
		DialogHelper.showLicenseInvalidDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ActionClickListener(appContext, result.renewUrl, true));

		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onBroken(CheckResult result) {
		// Broken and error are identical here; the caller's delayed 10004 retry follows both.
		DialogHelper.showActivationDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ActionClickListener(appContext, result.errorUrl, true));

		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onError(CheckResult result) {
		DialogHelper.showActivationDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ActionClickListener(appContext, result.errorUrl, true));

		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}
	
}
