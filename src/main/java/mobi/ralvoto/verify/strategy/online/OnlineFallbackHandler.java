/*
 * Online-mode fallback reactions to a CheckResult. Unknown, broken and error show a dialog, clear
 * the config and mark the state uninitialized. Valid stores the config and, if not expired, posts
 * 10006, shows a date-check dialog, marks initialized and shows the expiry notice. Invalid differs
 * from the other handlers: it posts 10005, shows a dialog, then still stores the config and marks
 * the state initialized.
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

public class OnlineFallbackHandler implements ResultHandler {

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
		// setConfig runs even when expired; in that case the method does nothing more.
		RatingUtil.setConfig(result);

		if (!RatingUtil.isExpired(appContext)) {

			// 发送密钥失效消息
			TaskManager.getInstance(appContext).sendMessage(10006, 0, 0);

			// 显示限天数提醒
			DialogHelper.showDateCheckDialog(
					appContext, 
					new ActionClickListener(appContext, RatingUtil.getUrl(appContext), false));

			RatingUtil.setInitialized(appContext, true);

			// 显示到期提醒
			RatingUtil.showExpiryNotification(appContext);
		}
	}

	@Override
	public void onInvalid(CheckResult result) {
		// 发送超时消息
		TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);

		// This flag is read before setInitialized(true) below. So the first invalid result shows
		// the retry dialog and later ones show the contact dialog.
		if (RatingUtil.isInitialized(appContext)) {
			// 显示到期提醒
			DialogHelper.showContactDialog(
					appContext, 
					new ErrorCodeClickListener(appContext, 10000, 0, 0), 
					new ActionClickListener(appContext, result.renewUrl, false));
		} else {
			// 显示密钥失效信息
			DialogHelper.showRetryDialog(
					appContext, 
					new ErrorCodeClickListener(appContext, 10000, 0, 0), 
					new ActionClickListener(appContext, result.renewUrl, false));
		}

		// The pop is recorded on every invalid result, with no shouldShowEvaluationPop gate as in
		// OnlineResultHandler.
		RatingUtil.recordEvaluationPop(appContext);

		// The invalid result is still kept as config, and the state is marked initialized.
		RatingUtil.setConfig(result);
		RatingUtil.setInitialized(appContext, true);

		// 显示到期提醒
		RatingUtil.showExpiryNotification(appContext);
	}

	@Override
	public void onBroken(CheckResult result) {
		// Broken and error are handled identically: an activation dialog with errorUrl, then a
		// wipe.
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
