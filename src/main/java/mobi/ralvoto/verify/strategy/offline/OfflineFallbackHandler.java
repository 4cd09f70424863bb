/*
 * Offline-mode fallback reactions to a CheckResult; every callback shows a dialog. Valid stores
 * the result as config and marks the state initialized. Every other status clears the config and
 * marks it uninitialized. attach must precede the callbacks.
 */
package mobi.ralvoto.verify.strategy.offline;

import android.content.Context;

import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.dialog.ErrorCodeClickListener;
import mobi.ralvoto.dialog.ActionClickListener;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.ResultHandler;

public class OfflineFallbackHandler implements ResultHandler {

	private Context appContext = null;
	
	@Override
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}
	
	@Override
	public void onUnknown(CheckResult result) {
		// Both buttons post task codes, 10004 and 10003; the config is wiped after the dialog is
		// requested.
		DialogHelper.showRenewalDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ErrorCodeClickListener(appContext, 10003, 0, 0));
		
		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onValid(CheckResult result) {
		// Unlike OfflineResultHandler, a valid result here shows a dialog and also sets
		// initialized to true.
		DialogHelper.showInvalidDialog(appContext);
		
		// 设置密钥
		RatingUtil.setConfig(result);

		RatingUtil.setInitialized(appContext, true);
	}

	@Override
	public void onInvalid(CheckResult result) {
		// 显示限天数提醒
		DialogHelper.showTrialDialog(
				appContext,
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ActionClickListener(appContext, result.renewUrl, true)); 
		
		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onBroken(CheckResult result) {
		// Broken and error are handled identically, with an action that targets result.errorUrl.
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
