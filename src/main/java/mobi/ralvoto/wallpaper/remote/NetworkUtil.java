/*
 * Supplies the low-level helpers the API client uses: opening a URL with an optional query,
 * reading a reply into one string, and hashing values to hex. getDeviceId reads the Wi-Fi MAC
 * address and MD5-hashes it. hmacMd5 keys a hash with a given string, and ApiClient combines the
 * two into its request key.
 */
package mobi.ralvoto.wallpaper.remote;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NetworkUtil {
	static final String className = NetworkUtil.class.getName();

	/**
	 * Joins all lines with their line breaks removed, so a multi-line reply becomes one line. The
	 * stream is closed here once reading ends.
	 */
	protected static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				1000);
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		is.close();
		return sb.toString();
	}

	/**
	 * A null query leaves the URL unchanged. Otherwise the query follows a ? separator.
	 */
	static InputStream openStream(String url, String query) throws IOException {
		InputStream is = null;
		if (query != null) {
			is = openUrl(url + "?" + query);
		} else {
			is = openUrl(url);
		}
		return is;
	}

	static InputStream openUrl(String url) throws IOException {
		URL requestUrl = new URL(url);
		return requestUrl.openStream();
	}

	/**
	 * Returns the lowercase hex HMAC-MD5 of value under key, two digits per byte (a byte of -1
	 * prints as ff). Returns an empty string when the algorithm or key is rejected. Both strings
	 * become bytes in the platform default charset.
	 */
	public static String hmacMd5(String value, String key) {
		String retVal = "";
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
			mac.init(secret);			
			byte[] digest = mac.doFinal(value.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			retVal = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	// MD5 of the Wi-Fi MAC address
	public static String getDeviceId(Context context) {
		// Returns null when context is null or no MAC address is available.
		String deviceId = null;
		if (context != null) {
			String macAddress = getMacAddress(context);
	
			if (macAddress != null) {
				deviceId = md5(macAddress);
			}
		}
		return deviceId;
	}

	/**
	 * Returns the Wi-Fi MAC address, or null without a context.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		if (context != null) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static String md5(String value) {
		// Returns null if hashing throws, since the exception is swallowed.
		String md5 = null;
		if (value.length() >= 0) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] md5Bytes = digest.digest(value.getBytes());
				md5 = toHex(md5Bytes);
			} catch (Exception e) {
			}
		}
		return md5;
	}

	private static String toHex(byte[] buffer) {
		String hex = "";
		String next;
		int length = buffer.length;
		for (int i = 0; i < length; i++) {
			byte value = buffer[i];
			// Masking with 0xff gives 0..255, and single digits get a leading zero, so 0x0a
			// becomes 0a and 0xff stays ff. Unlike signatureHash, the output stays lowercase.
			String digits = Integer.toHexString(value & 0xff);
			if (digits.length() == 1) {
				next = (new StringBuilder()).append(hex).append("0").append(digits).toString();
			} else {
				next = (new StringBuilder()).append(hex).append(digits).toString();
			}
			hex = next;
		}
		return hex;
	}
}
