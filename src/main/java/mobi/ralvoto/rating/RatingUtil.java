/*
 * Static helpers around a check result: they hold the latest CheckResult in memory, derive
 * validity and an expiry date from it, and persist flags and timestamps through AlarmPrefs. They
 * also build a query string describing the app, locale, channel and a random 32-character slice of
 * the app's signing public key, start or stop TaskService, and post expiry notifications. Access
 * to config is guarded by the shared lock object, while lastCheckDate, counter and warningCount
 * are plain static fields without it.
 */
package mobi.ralvoto.rating;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import mobi.ralvoto.R;
import mobi.ralvoto.dialog2.DialogParams;
import mobi.ralvoto.dialog.locale.LocaleManager;
import mobi.ralvoto.verify.strategy.DefaultVerifyManager;
import mobi.ralvoto.verify.strategy.LegacyVerifyManager;
import mobi.ralvoto.verify.strategy.VerifyManager;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.utils.TaskService;
import mobi.ralvoto.utils.TaskUI;

public class RatingUtil {
	/**
	 * Boxed Integer used only as the monitor for config; some methods also lock the class.
	 */
	private static Integer lock = 1;
	/**
	 * Null until setConfig; the getters then fall back to code 0, status "error" and url null.
	 */
	private static CheckResult config = null;
	private static Date lastCheckDate = null;
	/**
	 * Starts at 3 and is lowered by callers; scaleByRetries grows delays as it falls.
	 */
	private static int counter = 3;
	private static int warningCount = 0;
	
	public static boolean isInitialized(Context context){
		return AlarmPrefs.getFlag(context, "init", false);
	}
	
	public static void setInitialized(Context context,boolean init){
		AlarmPrefs.putFlag(context, "init", init);
	}
	
	/**
	 * Also stamps the time of the check, because setLastCheckDate ignores only null.
	 */
	public static synchronized void setConfig(CheckResult c) {
		synchronized(lock){
			config = c;
			setLastCheckDate(null, now(null));
		}
	}

	public static synchronized void clearConfig() {
		synchronized(lock){
			config = null;
		}
	}

	public static int getCode(Context context) {
		synchronized(lock){
			return config != null ? config.code : 0;
		}
	}

	public static String getStatus(Context context) {
		synchronized(lock){
			return config != null ? config.status : "error";
		}
	}

	/**
	 * True only when the status is exactly "valid"; with no config the status is "error", so this
	 * is false.
	 */
	public static synchronized boolean isValid(Context context) {
		return "valid".equals(getStatus(context));
	}

	/**
	 * The context is ignored; the result is the current system time.
	 */
	public static Date now(Context context) {
		return new Date(System.currentTimeMillis());
	}
	
	public static void setLifecycleTime(Context context, long v){
		AlarmPrefs.putLong(context, "lifecycle_time_key", v);
	}

	public static long getLifecycleTime(Context context) {
		return AlarmPrefs.getLong(context, "lifecycle_time_key",0L);
	}

	/**
	 * With a config, the expiry is expirySeconds as milliseconds since the epoch, e.g. 86400 gives
	 * 86,400,000 ms, one day after the epoch. Codes 0 and 2 with zero seconds get a far-future
	 * default instead. The result is persisted, so without a config the last stored value is used,
	 * or the epoch if none was stored.
	 */
	public static Date getExpiryDate(Context context){
		synchronized(lock){
			long dateLong = getLifecycleTime(context);
            if (config != null) {
                dateLong = config.expirySeconds * 1000L;
    			if((config.code==0 || config.code==2) && config.expirySeconds==0){//default expiry
    				// The deprecated Date constructor counts the year from 1900 and uses local
    				// time.
    				dateLong = new Date(213,0,1).getTime(); //2113.1.1
                }
                setLifecycleTime(context, dateLong);
            }
			
			return new Date(dateLong);
		}
	}
	
	public static boolean isExpired(Context context) {
		boolean really_expired;
		// An invalid or missing result counts as expired regardless of the date.
		if (!isValid(context)) {
			really_expired = true;
		} else {
			Date exp_date = getExpiryDate(context);
			really_expired = now(context).after(exp_date);
		}
		
		return  really_expired;
	}
	
	public static String getUrl(Context context) {
		synchronized(lock){
			return config != null ? config.url : null;
		}
	}
	
	public static void setLastCheckDate(Context context, Date date) {
    	if(date != null) {
    		lastCheckDate = date;
    	}
	}

	public static Date getLastCheckDate(Context context) {
		// Returns the epoch when no check date has been set.
		return lastCheckDate != null ? lastCheckDate : new Date(0);
	}

    public static boolean isNormalMode(Context context) {
        return AlarmPrefs.getFlag(context, "normal",false);
    }

    public static void setNormalMode(Context context, boolean normal) {
        AlarmPrefs.putFlag(context, "normal",normal);
    }

    /**
     * 记录最近一次弹窗的时间
     * @param context
     */
    public static void recordEvaluationPop(Context context) {
    	AlarmPrefs.putLong(context, "last_evaluation_pop_key", System.currentTimeMillis());
    }
    
    public static boolean shouldShowEvaluationPop(Context context){
    	long t = AlarmPrefs.getLong(context, "last_evaluation_pop_key", 0L);
    	// True once more than 432,000,000 ms (5 days) have passed; a never-recorded time of 0
    	// makes it true.
    	return System.currentTimeMillis()-t>5*24*60*60*1000;
    }
    
    public static void recordEvaluationWarning(Context context){
    	AlarmPrefs.putLong(context, "last_evaluation_warning_key", System.currentTimeMillis());
    }

    public static boolean shouldShowEvaluationWarning(Context context){
    	long wt = AlarmPrefs.getLong(context, "last_evaluation_warning_key", 0L);
    	// Same 5-day rule, applied to the stored warning time.
    	return System.currentTimeMillis()-wt>5*24*60*60*1000;
    }
    
    //服务启动成功返回true
    public static boolean startCheckService(Context context, boolean manualCheck, int cancelMessageId) {
		// The extras tell the service whether the check was manual and which message id to cancel.
		Intent intent = new Intent(context, TaskService.class);
		intent.putExtra("start_by_manual", manualCheck);
		intent.putExtra("cancel_message_id", cancelMessageId);
		ComponentName c = context.startService(intent);
		
		// startService returns null when no matching service is found, so that case reports false.
		return c != null;
    }

    public static void stopCheckService(Context context) {
    	Intent intent = new Intent(context, TaskService.class);
    	context.stopService(intent);
    }
    
    public static String getAppLabel(Context context) {
		int labelRes = context.getApplicationInfo().labelRes;
		// Returns null when the app has no label resource; otherwise the label is read through the
		// localized resources.
		return labelRes > 0 ? getRatingResources(context).getString(labelRes) : null;
    }
    
	/**
	 * Returns the Base64 text of the first signing certificate's encoded public key with line
	 * separators removed, or null if any step throws.
	 */
	public static String getPublicKeyHash(Context context, String name) {
		String pubKey = null;
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
			PackageInfo installedPack = context.getPackageManager().getPackageInfo(name,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = installedPack.signatures;
			byte[] signatureBytes = signatures[0].toByteArray();
			ByteArrayInputStream is = new ByteArrayInputStream(signatureBytes);
			Certificate cert = cf.generateCertificate(is);
			
			pubKey = Base64.encodeToString(((X509Certificate) cert).getPublicKey().getEncoded(), Base64.DEFAULT)
					.replaceAll(System.getProperty("line.separator"), "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pubKey;
	}

	public static SignatureSlice createSelfSlice(Context context) {
		return createSignatureSlice(context, context.getPackageName());
	}
	
	public static SignatureSlice createSignatureSlice(Context context, String pkgname) {
		SignatureSlice slice = new SignatureSlice();
		
		String pubKey = getPublicKeyHash(context, pkgname);
		// The start is drawn from [0, length - 32), so the slice always fits, e.g. a 392-character
		// key gives an index from 0 to 359. The key text must be longer than 32 characters, and a
		// null key makes this call throw.
		slice.index = new Random(System.currentTimeMillis()).nextInt(pubKey.length() - 32);
		slice.signature = pubKey.substring(slice.index, slice.index + 32);
		
		return slice;
	}
    
    public static String getClientId(Context context) {
    	return DeviceInfo.getClientId(context);
    }
    
    public static String getPackageName(Context context) {
    	return context.getPackageName();
    }
    
    public static String getLocaleName(Context context) {
    	Locale l = context.getResources().getConfiguration().locale;
    	// Joins language and country with an underscore, e.g. "en_US".
    	return l.getLanguage() + "_" + l.getCountry();
    }
    
    public static String getTagName(Context context) {
    	String tagName = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the TAG_NAME meta-data entry; a missing entry yields null, and a failure is
            // caught, also yielding null.
            tagName = appInfo.metaData.getString("TAG_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagName;
    }
    
    public static String buildQueryString(Context context, String appName, String tagName) {
    	StringBuffer sb = new StringBuffer();
    	SignatureSlice slice = createSelfSlice(context);
    	String signature = slice.signature;
        
        // Only the signature is URL-encoded; if encoding fails, the raw slice is kept.
        try {
            signature = URLEncoder.encode(signature, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    	
    	// The parameters come in a fixed order, e.g.
    	// "clientID=…&locale=en_US&appName=…&tagName=…&indexSignature=…&signature=…&channelID=…",
    	// with appName and tagName appended unencoded.
    	sb.append("clientID=");
        sb.append(getClientId(context));
        sb.append("&");
        sb.append("locale=");
        sb.append(getLocaleName(context));
        sb.append("&");
        sb.append("appName=");
        sb.append(appName);
        sb.append("&");
        sb.append("tagName=");
        sb.append(tagName);
        sb.append("&");
        sb.append("indexSignature=");
        sb.append(slice.index);
        sb.append("&");
        sb.append("signature=");
        sb.append(signature);
        sb.append("&");
        sb.append("channelID=");
        sb.append(DeviceInfo.getChannelId(context));
        
        return sb.toString();
    }
    
    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows starting the browser from a non-activity context.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    private static void showNotification(Context context, String noticeMessage) {
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);

	    int icon = context.getApplicationInfo().icon;
	    CharSequence tickerText = noticeMessage;
	    long when = System.currentTimeMillis();

	    Notification notification = new Notification();
	    notification.icon = icon;
	    notification.tickerText = tickerText;
	    notification.when = when;
	    // Auto-cancel removes the notice when tapped; tapping opens the URL from the current
	    // config.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;

	    Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(context)));
	    PendingIntent contentIntent = PendingIntent.getActivity((Context)context, 0, notificationIntent, 0);

	    notification.setLatestEventInfo(context, getAppLabel(context), noticeMessage, contentIntent);

	    // A single fixed id means each new notice replaces the previous one.
	    notificationManager.notify(100, notification);
	}
    
    public static void showDaysLeftNotification(Context context) {
    	if (!isValid(context)) return;
    	Date today = now(context);
    	// Both dates are truncated to local midnight, so days_left counts whole calendar days,
    	// e.g. an expiry three days ahead gives 3 at any time today.
    	long currentDay = new Date(today.getYear(), today.getMonth(), today.getDate()).getTime();
    	Date exp_date = getExpiryDate(context);
    	long days_left = (new Date(exp_date.getYear(), exp_date.getMonth(), exp_date.getDate()).getTime()-currentDay) / (24 * 60 * 60 * 1000);
    			
    	// Shown only for a valid result with one to seven days remaining.
    	if (days_left > 0 && days_left <= 7) {
    		showNotification(context, String.format(getRatingResources(context).getString(R.string.rating_days_left_notice),
                    getAppLabel(context), days_left));
    	}
	}
    
    public static void showExpiryNotification(Context context) {
    	// Unlike the days-left notice, this requires only the initialized flag, not validity.
    	if (!isInitialized(context)) return;
        Date today = now(context);
        long currentDay = new Date(today.getYear(), today.getMonth(), today.getDate()).getTime();
        Date exp_date = getExpiryDate(context);
        long days_left = (new Date(exp_date.getYear(), exp_date.getMonth(), exp_date.getDate()).getTime()-currentDay) / (24 * 60 * 60 * 1000);

        String noticeMessage;
        // An expired or invalid result gets the expired message; otherwise the remaining days are
        // included.
        if (isExpired(context)) {
            noticeMessage = String.format(getRatingResources(context).getString(R.string.rating_expired_notice),
                    getAppLabel(context));
        } else {
            noticeMessage = String.format(getRatingResources(context).getString(R.string.rating_expiry_notice),
                    getAppLabel(context), days_left);
        }

        // Shown at seven days or fewer, including zero and negative counts.
        if (days_left <= 7) {
        	showNotification(context, noticeMessage);
        }
	}

	public static synchronized void refreshTaskUi(Context context) {
		// Queues an entry with null params before launching the task UI.
		TaskUI.addTask((DialogParams) null);
		TaskUI.launch(context);
	}
	
	public static Resources getRatingResources(Context context) {
		Resources orginal = context.getResources();
		Resources res = LocaleManager.getInstance().getLocalizedResources(orginal.getConfiguration().locale, context.getPackageManager(), orginal);
		
		// Falls back to the app's own resources when LocaleManager returns none for the current
		// locale.
		return res == null ? orginal : res;
	}
	
	public static VerifyManager createStrategy(Context context,boolean normal) {
		// true selects LegacyVerifyManager and false DefaultVerifyManager; the strategy is
		// attached before it is returned.
		VerifyManager s = normal?new LegacyVerifyManager():new DefaultVerifyManager();
        s.attach(context);
		return s;
	}
	
	public static int getCounter(){
		return counter;
	}
	
	public static void decrementCounter(){
		counter--;
	}
	
	public static void resetCounter(){
		counter = 3;
	}
	
	public static int getWarningCount(){
		return warningCount;
	}
	
	public static void increaseWarningCount(){
		warningCount++;
	}
	
	public static void resetWarningCount(){
		warningCount = 0;
	}
	
	public static int scaleByRetries(int delay){
		// Returns delay × (1 + 3 − counter), e.g. 1000 with counter 1 gives 3000; with counter 3
		// the delay is unchanged.
		return delay += delay*(3-getCounter());
	}
}
