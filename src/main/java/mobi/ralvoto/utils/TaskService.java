/*
 * Handles each intent on the IntentService worker thread. It first decides whether a license check
 * is due: the check is skipped when it already ran today, unless the start was manual or the
 * expiry date has passed. When a check runs, the code from LicenseClient.check is mapped to calls
 * on a VerifyManager. The alarm is then rescheduled: the daily alarm when rating data is
 * initialised and the stored status is not error, otherwise a retry alarm.
 */
package mobi.ralvoto.utils;

import android.app.IntentService;
import android.content.Intent;

import java.util.Date;

import mobi.ralvoto.dialog.AlarmScheduler;
import mobi.ralvoto.rating.CheckResult;
import mobi.ralvoto.rating.LicenseClient;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.verify.strategy.VerifyManager;

public class TaskService extends IntentService {

	public TaskService() {
		super("TaskService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		dispatchTask(isManualStart(intent));
		refreshAlarm();
	}
	
	/**
	 * Defaults to manual while rating data is not initialised. A start_by_manual extra overrides
	 * that default, and a null intent keeps it.
	 */
	private boolean isManualStart(Intent intent){
		boolean manualStart = !RatingUtil.isInitialized(getApplicationContext());
		if(null != intent){
			manualStart  = intent.getBooleanExtra("start_by_manual", manualStart);
		}
		return manualStart;
	}
	
	private boolean needsUpdate(boolean manualStart){
		boolean needUpdate = true;
		if(!manualStart){
			final Date now = RatingUtil.now(getApplicationContext());
			final Date expiryDate = RatingUtil.getExpiryDate(getApplicationContext());
			// Once now is after the expiry date, needUpdate stays true, so a check runs on every
			// call.
			if (!now.after(expiryDate)) {
				// skip if already checked today
				final Date lastCheck = RatingUtil.getLastCheckDate(getApplicationContext());
				// Both dates are cut down to year, month and day. For example, a last check at
				// 23:50 and now at 00:10 the next day count as different days and trigger an
				// update.
				final Date lastDate = new Date(lastCheck.getYear(),
						lastCheck.getMonth(), lastCheck.getDate());
				final Date nowDate = new Date(now.getYear(), now.getMonth(),
						now.getDate());
				needUpdate = !nowDate.equals(lastDate);
			}
		}
		return needUpdate;
	}
	
	private void dispatchTask(boolean manualStart) {
		if(needsUpdate(manualStart)){
			CheckResult retCode = LicenseClient.check(this);
			VerifyManager verifyManager = RatingUtil.createStrategy(this, manualStart);
			// Codes 1, 2 and 3 set a verify state and then run verify. Code 200 stops
			// verification, passes on the result and syncs. Any other code does nothing, but the
			// alarm is still refreshed afterwards.
			switch (retCode.code) {
			case 1:
				verifyManager.start();
				verifyManager.verify();
				break;
			case 2:
				verifyManager.pause();
				verifyManager.verify();
				break;
			case 3:
				verifyManager.resume();
				verifyManager.verify();
				break;
			case 200:
				verifyManager.stop();
				verifyManager.onResult(retCode);
				verifyManager.sync();
				break;
			default:
				break;
			}
		}
	}
	
	private void refreshAlarm() {
		if (RatingUtil.isInitialized(getApplicationContext()) && !"error".equals(RatingUtil.getStatus(getApplicationContext()))) {
			AlarmScheduler.scheduleDaily(getApplicationContext());
		} else {
			AlarmScheduler.scheduleRetry(getApplicationContext());
		}
	}
}
