/*
 * Runs one licence check: builds a GET to the server from the string resource plus RatingUtil's
 * query string, parses the JSON reply into a CheckResult and maps failures to transport codes
 * instead of throwing. Callers should read code first: 200 means the fields came from the reply,
 * any other value leaves them at their defaults.
 */
package mobi.ralvoto.rating;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import mobi.ralvoto.R;

/**
 * Asks the licence server (address in R.string.license_server) about this package and product.
 */
public class LicenseClient {

	public static CheckResult check(Context context) {
		// The default check uses this package's name as the key and the tag name as the product,
		// with a 30-second connect and read timeout.
		return check(context, RatingUtil.getPackageName(context), RatingUtil.getTagName(context), 30 * 1000);
	}

	public static CheckResult check(Context context, String licenseKey, String productId, int timeoutMs) {
		CheckResult result = new CheckResult();
		// Set before the request so that even a failed result names the package that was asked
		// about.
		result.packageName = licenseKey;
		try {
			URL url = new URL(context.getString(R.string.license_server) + "?" + RatingUtil.buildQueryString(context, licenseKey, productId));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			// readResponse opens the request, so a connect or read timeout surfaces here as
			// SocketTimeoutException, and malformed JSON throws JSONException from the
			// constructor.
			JSONObject json = new JSONObject(readResponse(conn));
			conn.disconnect();

			result.status = json.optString("status", "error");
			// A missing message falls back to the status text: {"status":"valid"} gives the
			// message "valid".
			result.message = json.optString("message", result.status);
			result.expirySeconds = json.optLong("expiry", 0);
			result.mode = json.optInt("mode", 0);
			result.url = json.optString("url", null);
			result.renewUrl = json.optString("renewUrl", null);
			result.errorUrl = json.optString("errorUrl", null);
			result.config = json.optString("config", null);
			result.apkName = json.optString("apkName", null);
			result.code = 200;
		} catch (SocketTimeoutException e) {
			result.code = 2;
		} catch (JSONException e) {
			result.code = 3;
		} catch (Exception e) {
			e.printStackTrace();
			result.code = 1;
		}
		return result;
	}

	public static String readResponse(HttpURLConnection conn) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line breaks, so a multi-line reply is joined into one line before
		// parsing.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
}
