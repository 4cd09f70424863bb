/*
 * Schedules the wake-up alarm that broadcasts "task_receiver_action" to this package, either at a
 * random time for the daily check or after a short random delay for a retry. Each scheduler
 * cancels the existing alarm before setting a new one. createPendingIntent builds the same intent
 * with request code 1 every time, so the cancel matches and a new schedule replaces the old one.
 */
package mobi.ralvoto.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import mobi.ralvoto.rating.RatingUtil;

public class AlarmScheduler {

	public static void scheduleDaily(Context c) {

		Date checkDate = computeDailyTime(c);
		PendingIntent pi = createPendingIntent(c);
		getAlarmManager(c).cancel(pi);
		getAlarmManager(c).set(AlarmManager.RTC_WAKEUP, checkDate.getTime(), pi);

	}

	public static void scheduleRetry(Context c) {

		Date checkDate = computeRetryTime(c);
		PendingIntent pi = createPendingIntent(c);
		getAlarmManager(c).cancel(pi);
		getAlarmManager(c).set(AlarmManager.RTC_WAKEUP, checkDate.getTime(), pi);

	}

	public static void cancelAlarm(Context c) {
		PendingIntent pi = createPendingIntent(c);
		getAlarmManager(c).cancel(pi);
	}

	public static void cancelPending(Context c) {
		cancelAlarm(c);
	}

	public static PendingIntent createPendingIntent(Context c) {
		Intent i = new Intent("task_receiver_action");
		i.setPackage(c.getPackageName());
		return PendingIntent.getBroadcast(c, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static AlarmManager getAlarmManager(Context c) {
		return (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static Date computeDailyTime(Context context) {

		Date lastCheckDate = RatingUtil.getLastCheckDate(context);
		// Midnight at the start of the last check's day, built from the deprecated Date fields in
		// local time.
		Date lastCheckDay = new Date(lastCheckDate.getYear(), lastCheckDate.getMonth(), lastCheckDate.getDate());

		Date currentDate = RatingUtil.now(context);
		Date currentDay = new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate());

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDay);
		calendar.add(Calendar.DATE, 1);
		Date nextDay = calendar.getTime();

		long seed = System.currentTimeMillis();
		Random random = new Random(seed);

		// not yet checked today: some time before midnight, otherwise some time tomorrow
		Date checkDate;
		// The after() test also counts a last check stored later than now, for example after the
		// clock was set back, as not checked today.
		if (lastCheckDay.before(currentDay) || lastCheckDate.after(currentDate)) {
			// Random offset within the time left until midnight: at 18:00 the bound is 21,600,000
			// ms, which gives a time between now and 23:59:59.999. The bound is never zero,
			// because nextDay is always later than currentDate.
			long timeStamp = currentDate.getTime() + random.nextInt((int) (nextDay.getTime() - currentDate.getTime()));
			checkDate = new Date(timeStamp);
		} else {
			// A random moment in the 24 hours that start at next midnight.
			long timeStamp = nextDay.getTime() + random.nextInt(24 * 3600 * 1000);
			checkDate = new Date(timeStamp);
		}

		Date expiryDate = RatingUtil.getExpiryDate(context);
		// While not expired, the alarm never lands after the expiry date; a later time is pulled
		// in to the expiry moment.
		if (!RatingUtil.isExpired(context) && checkDate.after(expiryDate)) {
			checkDate = expiryDate;
		}

		return checkDate;

	}

	public static Date computeRetryTime(Context context) {
		long seed = System.currentTimeMillis();
		Random random = new Random(seed);
		// Five to ten minutes from now: 300,000 ms plus 0 to 299,999 ms.
		long timeStamp = RatingUtil.now(context).getTime() + 5 * 60 * 1000 + random.nextInt(5 * 60 * 1000);
		return new Date(timeStamp);
	}
}
