/*
 * Routes CheckResults like DefaultVerifyManager, but uses the fallback handler for each mode.
 * start and pause alternate between showing a dialog and firing listener 10003 directly, using a
 * warning count kept by RatingUtil. sync needs the state valid and expired but not initialized,
 * and for code 2 it marks the state initialized. verify and stop do nothing.
 */
package mobi.ralvoto.verify.strategy;

import android.content.Context;

import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.dialog.ErrorCodeClickListener;
import mobi.ralvoto.dialog.ActionClickListener;
import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.grace.GraceFallbackHandler;
import mobi.ralvoto.verify.strategy.legacy.LegacyFallbackHandler;
import mobi.ralvoto.verify.strategy.offline.OfflineFallbackHandler;
import mobi.ralvoto.verify.strategy.online.OnlineFallbackHandler;

public class LegacyVerifyManager implements VerifyManager {

	private Context appContext = null;
	
	@Override
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}
	
	@Override
	public void start() {
		// Alternates on the shared count: with count 0 a warning dialog shows and the count goes
		// to 1; the next call sees count > 0, fires the 10003 listener with a null view and resets
		// to 0.
		if (RatingUtil.getWarningCount() > 0) {
			new ErrorCodeClickListener(appContext, 10003, 0, 0).onClick(null);
			RatingUtil.resetWarningCount();
		} else {
			int messageId;
			// The first dialog button posts 10013 when initialized, otherwise 10005.
			if (RatingUtil.isInitialized(appContext))
				messageId = 10013;
			else
				messageId = 10005;
			DialogHelper.showWarningDialog(
					appContext, 
					new ErrorCodeClickListener(appContext, messageId, 0, 0),
					new ErrorCodeClickListener(appContext, 10003, 0, 0));
			RatingUtil.increaseWarningCount();
		}
	}

	@Override
	public void pause() {
		// Same alternation as start, with the denied dialog, and on the same counter. So start
		// then pause gives a dialog, then a direct 10003.
		if (RatingUtil.getWarningCount() > 0) {
			new ErrorCodeClickListener(appContext, 10003, 0, 0).onClick(null);
			RatingUtil.resetWarningCount();
		} else {
			int messageId;
			if (RatingUtil.isInitialized(appContext))
				messageId = 10013;
			else
				messageId = 10005;
			DialogHelper.showDeniedDialog(
					appContext,
					new ErrorCodeClickListener(appContext, messageId, 0, 0),
					new ErrorCodeClickListener(appContext, 10003, 0, 0));
			RatingUtil.increaseWarningCount();
		}
	}
	
	@Override
	public void resume() {
		// resume delegates to pause and shares its alternation.
		pause();
	}
	
	@Override
	public void stop() {
		
	}
	
	@Override
	public void onResult(CheckResult result) {

		final ResultHandler handler = createHandler(result.mode);

		if (result.status.startsWith("unknown")) {
			handler.onUnknown(result);
			TaskManager.getInstance(appContext).sendDelayed(10004, 0, 0, 5000L);
		}

		else if (result.status.startsWith("valid")) {
			handler.onValid(result);
		}

		else if (result.status.startsWith("invalid")) {
			handler.onInvalid(result);
			// The online fallback handler gets no delayed 10004 after an invalid result; every
			// other mode does.
			if (!(handler instanceof OnlineFallbackHandler)) {
				TaskManager.getInstance(appContext).sendDelayed(10004, 0, 0, 5000L);
			}
		}

		else if (result.status.startsWith("broken")) {
			handler.onBroken(result);

			// 出错尝试重新检查
			TaskManager.getInstance(appContext).sendDelayed(10004, 0, 0, 5000L);
		}

		else if (result.status.startsWith("error")) {
			handler.onError(result);

			// 出错尝试重新检查
			TaskManager.getInstance(appContext).sendDelayed(10004, 0, 0, 5000L);
		}
	}

	/**
	 * Same mode mapping as DefaultVerifyManager, but with fallback classes; unknown modes get the
	 * offline fallback.
	 */
	private ResultHandler createHandler(int mode) {
		ResultHandler handler = null;

		switch (mode) {
		case 0:
			handler = new OfflineFallbackHandler();
			break;
		case 1: 
			handler = new GraceFallbackHandler();
			break;
		case 2:
			handler = new OnlineFallbackHandler();
			break;
		case 3:
			handler = new LegacyFallbackHandler();
			break;
		default:
			handler = new OfflineFallbackHandler();
			break;
		}

		handler.attach(appContext);

		return handler;
	}
	
	@Override
	public void sync() {
		// Unlike DefaultVerifyManager.sync, no isInitialized check guards entry.
		if (RatingUtil.isValid(appContext) && RatingUtil.isExpired(appContext)) {
			int code = RatingUtil.getCode(appContext);
			switch (code) {
			case 1: {
				TaskManager.getInstance(appContext).sendMessage(10009, 0, 0);
				DialogHelper.showUpgradeDialog(
						appContext, 
						new ErrorCodeClickListener(appContext, 10004, 0, 0), 
						new ActionClickListener(appContext, RatingUtil.getUrl(appContext), true));
				
				// 显示到期提醒
				RatingUtil.showDaysLeftNotification(appContext);
			}	
				break;
			case 2: 
				// The contact dialog shows when initialized and the retry dialog otherwise.
				// setInitialized(true) follows, so a later code-2 sync shows the contact dialog.
				if (RatingUtil.isInitialized(appContext)) {
					DialogHelper.showContactDialog(
							appContext, 
							new ErrorCodeClickListener(appContext, 10000, 0, 0), 
							new ActionClickListener(appContext, RatingUtil.getUrl(appContext), false));

				} else {
					DialogHelper.showRetryDialog(
							appContext, 
							new ErrorCodeClickListener(appContext, 10000, 0, 0), 
							new ActionClickListener(appContext, RatingUtil.getUrl(appContext), false));
				}

				RatingUtil.setInitialized(appContext, true);

				TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);
				
				RatingUtil.setLastCheckDate(appContext, RatingUtil.now(appContext));

				// 显示到期提醒
				RatingUtil.showExpiryNotification(appContext);
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Intentionally empty in this manager; callers get no action from verify.
	 */
	@Override
	public void verify() {
	
	}
	
}
