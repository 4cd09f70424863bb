/*
 * Network helpers. One sends an HTTP GET tagged with client, channel and locale query parameters
 * and returns the body decoded in the given charset. Another reads a stream fully into a byte
 * array. A third reports whether an active network connection exists.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.ralvoto.guide.support.GuideFetcher;

import mobi.ralvoto.rating.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NetworkUtils {

	public static String fetchString(String urlStr, String charset, Context ctx) throws IOException {
		String clientId = DeviceInfo.getClientId(ctx);
		String channelId = GuideFetcher.getChannelId(ctx);
		String language = Locale.getDefault().toString();

		// The parameters are added after a leading '?', so urlStr must not already carry a query
		// string.
		urlStr = urlStr + "?clientID=" + clientId + "&channelID=" + channelId + "&locale=" + language;

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        // Any status other than 200 returns null instead of throwing; only connection and I/O
        // failures throw.
        if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] bytes = readAll(inStream);
			return new String(bytes, charset);
        }
        return null;
	}
	
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Both streams are closed here, so callers must not use the input stream afterwards.
		outStream.close();
		in.close();
		return outStream.toByteArray();
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
