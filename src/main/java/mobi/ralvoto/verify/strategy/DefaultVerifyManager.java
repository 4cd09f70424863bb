/*
 * Routes each verification CheckResult to a handler picked by its mode, then may schedule a retry.
 * After most statuses it sends task message 10004 with a 5000 ms delay. sync and verify read the
 * stored rating state through RatingUtil. When that state is expired, they post task messages and
 * show dialogs according to RatingUtil.getCode. attach must run before any other method, because
 * every path uses appContext, which stays null until then. start, pause, resume and stop do
 * nothing.
 */
package mobi.ralvoto.verify.strategy;

import android.content.Context;

import mobi.ralvoto.dialog.DialogHelper;
import mobi.ralvoto.dialog.ErrorCodeClickListener;
import mobi.ralvoto.dialog.ActionClickListener;
import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.grace.GraceResultHandler;
import mobi.ralvoto.verify.strategy.legacy.LegacyResultHandler;
import mobi.ralvoto.verify.strategy.offline.OfflineResultHandler;
import mobi.ralvoto.verify.strategy.online.OnlineResultHandler;

public class DefaultVerifyManager implements VerifyManager {

	/**
	 * Application context set by attach; every handler from createHandler gets this same context.
	 */
	private Context appContext = null;
	
	@Override
	public void attach(Context context) {
		appContext = context.getApplicationContext();
	}
	
	@Override
	public void start() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
	
	@Override
	public void stop() {
		
	}
	
	@Override
	public void onResult(CheckResult result) {

		// A fresh handler is built for every result, so no handler state carries over from one
		// call to the next.
		final ResultHandler handler = createHandler(result.mode);

		// Statuses are matched by prefix in this order; "invalid" does not start with "valid", so
		// the two never collide. A status matching none of the five prefixes gets no handler call
		// and no retry.
		if (result.status.startsWith("unknown")) {
			handler.onUnknown(result);
			TaskManager.getInstance(appContext).sendDelayed(10004, 0, 0, 5000L);
		}

		else if (result.status.startsWith("valid")) {
			handler.onValid(result);
		}

		else if (result.status.startsWith("invalid")) {
			handler.onInvalid(result);
			// Only the online handler (mode 2) skips the delayed 10004 after an invalid result;
			// modes 0, 1, 3 and unknown modes schedule it.
			if (!(handler instanceof OnlineResultHandler)) {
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
	 * Maps mode 0 to offline, 1 to grace, 2 to online and 3 to legacy; any other value, such as -1
	 * or 7, falls back to offline. The handler is attached before return so its callbacks have a
	 * context.
	 */
	private ResultHandler createHandler(int mode) {
		ResultHandler handler = null;

		switch (mode) {
		case 0:
			handler = new OfflineResultHandler();
			break;
		case 1: 
			handler = new GraceResultHandler();
			break;
		case 2:
			handler = new OnlineResultHandler();
			break;
		case 3:
			handler = new LegacyResultHandler();
			break;
		default:
			handler = new OfflineResultHandler();
			break;
		}

		handler.attach(appContext);

		return handler;
	}
	
	@Override
	public void sync() {
		// Acts only when the state is initialized, valid and expired all at once; codes other than
		// 1 and 2 do nothing.
		if (RatingUtil.isInitialized(appContext) && RatingUtil.isValid(appContext) && RatingUtil.isExpired(appContext)) {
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
			case 2: {
				
				// The contact dialog depends on normal mode, but message 10005, the last-check
				// date and the warning check run either way.
				if (RatingUtil.isNormalMode(appContext))
					DialogHelper.showContactDialog(
							appContext, 
							new ErrorCodeClickListener(appContext, 10000, 0, 0), 
							new ActionClickListener(appContext, RatingUtil.getUrl(appContext), false));
				
				TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);
				
				RatingUtil.setLastCheckDate(appContext, RatingUtil.now(appContext));

				// 显示到期提醒
				if (RatingUtil.shouldShowEvaluationWarning(appContext)) {
					RatingUtil.showExpiryNotification(appContext);
					RatingUtil.recordEvaluationWarning(appContext);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void verify() {
		// Unlike sync, an uninitialized state posts 10005 at once, and an initialized one skips
		// the isValid check and tests only isExpired.
		if (!RatingUtil.isInitialized(appContext)) {
			TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);
		} else {
			if (RatingUtil.isExpired(appContext)) {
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
				case 2: {

					if (RatingUtil.isNormalMode(appContext))
						DialogHelper.showContactDialog(
								appContext, 
								new ErrorCodeClickListener(appContext, 10000, 0, 0), 
								new ActionClickListener(appContext, RatingUtil.getUrl(appContext), false));

					TaskManager.getInstance(appContext).sendMessage(10005, 0, 0);
					
					RatingUtil.setLastCheckDate(appContext, RatingUtil.now(appContext));

					// 显示到期提醒
					if (RatingUtil.shouldShowEvaluationWarning(appContext)) {
						RatingUtil.showExpiryNotification(appContext);
						RatingUtil.recordEvaluationWarning(appContext);
					}
				} 
					break;
				default:
					break;
				}
			}
		}
	}
	
}
