/*
 * Online-mode reactions to a CheckResult. Valid and invalid both store the result as config and
 * never change the initialized flag. They then post task messages, and show the contact dialog or
 * expiry notice only when the matching shouldShow check allows it, recording each one shown.
 * Unknown, broken and error show a dialog, clear the config and mark the state uninitialized.
 */
package mobi.ralvoto.verify.strategy.online;

import android.content.Context;

import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.dialog.ErrorCodeClickListener;
import mobi.ralvoto.dialog.ActionClickListener;
import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.ResultHandler;

public class OnlineResultHandler implements ResultHandler {

	private Context appContext = null;

	@Override
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}

	@Override
	public void onUnknown(CheckResult result) {
		DialogHelper.showRenewalDialog(
				appContext, 
				new ErrorCodeClickListener(appContext, 10004, 0, 0), 
				new ErrorCodeClickListener(appContext, 10003, 0, 0));

		RatingUtil.clearConfig();
		RatingUtil.setInitialized(appContext, false);
	}

	@Override
	public void onValid(CheckResult result) {
		// Config is stored whatever the expiry state; 10006 is posted only when not expired.
		RatingUtil.setConfig(result);

		if (!RatingUtil.isExpired(appContext)) {
			// 发送密钥失效消息
			TaskManager.getInstance(appContext).sendMessage(10006, 0, 0);
		}

		// 检测是否显示到期提醒
		if (RatingUtil.isInitialized(appContext) && RatingUtil.shouldShowEvaluationWarning(appContext)) {
			RatingUtil.showExpiryNotification(appContext);
			RatingUtil.recordEvaluationWarning(appContext);
		}
	}

	@Override
	public void onInvalid(CheckResult result) {
		// The invalid result is stored as config, but the initialized flag is left unchanged.
		RatingUtil.setConfig(result);

		// When initialized, the method posts 10005, then the contact dialog and the notice each
		// pass their own should/record pair. When uninitialized, it posts only 10009 and shows no
		// dialog.
		if (RatingUtil.isInitialized(appContext)) {
			TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);
			
			if (RatingUtil.shouldShowEvaluationPop(appContext)) {
				DialogHelper.showContactDialog(
						appContext, 
						new ErrorCodeClickListener(appContext, 10000, 0, 0), 
						new ActionClickListener(appContext, result.renewUrl, false));
				RatingUtil.recordEvaluationPop(appContext);
			}
			
			if (RatingUtil.shouldShowEvaluationWarning(appContext)) {
				RatingUtil.showExpiryNotification(appContext);
				RatingUtil.recordEvaluationWarning(appContext);
			}
		} else {
			TaskManager.getInstance(appContext).sendMessage(10009, 0, 0);
		}
	}

	@Override
	public void onBroken(CheckResult result) {
		// Broken and error are identical; DefaultVerifyManager then schedules a delayed 10004
		// after either.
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
