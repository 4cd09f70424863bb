/*
 * Gathers device, install and locale details through static helpers, most delegating to
 * GuideFetcher, RatingUtil or the platform, and adds URL encoding and a plain HTTP GET for
 * building requests. The telephony reads turn a SecurityException into null and the version lookup
 * turns a missing package into null, so callers must accept null values. None of the helpers keep
 * state between calls.
 */
package mobi.ralvoto.rating;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mobi.ralvoto.guide.support.GuideFetcher;

/**
 * Device and install details sent with the registration and licence requests.
 */
public class DeviceInfo {

	/**
	 * The id is the ANDROID_ID setting, not the telephony device id that getDeviceId reads.
	 */
	public static String getId(Context context) {
		return getAndroidId(context);
	}

	public static String getClientId(Context context) {
		return GuideFetcher.getClientId(context);
	}

	public static String getChannelId(Context context) {
		return GuideFetcher.getChannelId(context);
	}

	/**
	 * The source id is the channel id, so both calls always give the same value.
	 */
	public static String getSourceId(Context context) {
		return getChannelId(context);
	}

	/**
	 * The update check of the about page: "isUpdateFlag" ("1" or "0"), "apk_url" and "ver_change".
	 * The update server's address is a hidden string, left undecoded, so no answer comes and the map
	 * stays empty, which the caller shows as its timeout.
	 */
	public static Map<String, String> checkUpdate(Context context, String channel) {
		return new HashMap<String, String>();
	}

	public static String getDeviceId(Context context) {
		try {
			// Reading the device id needs the phone state permission; without it the
			// SecurityException is caught and null comes back.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getSimSerial(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress(Context context) {
		return GuideFetcher.getMacAddress(context);
	}

	public static String getLocale(Context context) {
		return RatingUtil.getLocaleName(context);
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * SDK_INT as text, for example "28", unlike getRelease, which gives the version name such as
	 * "9".
	 */
	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * URL-encodes the value in the given charset; a null value gives "", an unknown charset the
	 * value as it is.
	 */
	public static String encodeValue(String value, String charset) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String encode(String name, String value, String charset) {
		// The encoded value is appended right after name with no separator, so name must carry its
		// own "=" if one is wanted: encode("id=", "a b", "UTF-8") gives "id=a+b".
		return name + encodeValue(value, charset);
	}

	/** The body of a GET of url (UTF-8); any status but 200 throws. */
	public static String httpGet(String url, Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect wait is bounded at 10 seconds; no read timeout is set here, so reads use
			// the connection's default.
			conn.setConnectTimeout(10000);
			// getResponseCode sends the request and waits for the status, so a redirect or a 404
			// throws before any body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				// The whole body is read into memory at once and decoded as UTF-8, whatever
				// charset the server declares.
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// The nested finally blocks close the stream and release the connection whether the
			// read succeeds or throws.
			conn.disconnect();
		}
	}

	/** The installed version of pkg, or null when it is not installed. */
	public static String getVersionName(Context context, String pkg) {
		try {
			// Flag 0 asks for no extra package details; only versionName is read, and it can
			// itself be null when the package declares none.
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
