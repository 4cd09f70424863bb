/*
 * Builds the query string sent to the app-update endpoint and fetches the JSON reply as an
 * AppHubResponse. init must run first, as ActivityCollector's constructor does, so that clientId,
 * locale, secretKey and channelId hold the device's values rather than the defaults. buildQuery
 * joins those values as key=value pairs. fetchUpdateInfo reads through NetUtil with the query
 * passed separately, while fetchUpdateInfoWithContext appends the query to the URL and uses
 * DeviceInfo.httpGet.
 */
package cn.belrotor.launcher2.recommend;

import android.content.Context;

import mobi.ralvoto.rating.DeviceInfo;
import cn.belrotor.theme.manager.online.ThemeControl;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;

public class AppHubApi {

	static final String TAG = AppHubApi.class.getName();
	protected static String clientId = "111111";
	protected static String packName = "mobi.ralvoto.launcher6i";
	protected static String secretKey = "0";
	protected static String locale = "en";
	public static Context appContext;
	protected static String channelId;

	public static void init(Context context) {
		locale = Locale.getDefault().toString();
		appContext = context;
		clientId = DeviceInfo.getClientId(context);
		secretKey = NetUtil.hmacMd5(packName, "YOUR_SECRET_KEY");
		channelId = ThemeControl.getChannel(context);
	}

	/**
	 * Always emits clientID, packName, locale, secretKey and channelID in this order, with values
	 * appended as they are.
	 */
	protected static String buildQuery() {
		StringBuilder sb = new StringBuilder();

		sb.append("clientID").append("=").append(clientId);
		sb.append("&").append("packName").append("=").append(packName);
		sb.append("&").append("locale").append("=").append(locale);
		sb.append("&").append("secretKey").append("=").append(secretKey);
		sb.append("&").append("channelID").append("=").append(channelId);
		return sb.toString();
	}

	public static AppHubResponse fetchUpdateInfo() throws JSONException {

		String query = buildQuery();
		String rsp = null;
		try {
			InputStream openStreamWithQuery = NetUtil.openStreamWithQuery("http://launcher.example/index.php/tools/fetch_app_update_info.php", query);
			rsp = NetUtil.readStream(openStreamWithQuery);
			openStreamWithQuery.close();
		} catch (Exception e) {}
		return new AppHubResponse(rsp);
	}

	public static AppHubResponse fetchUpdateInfoWithContext() throws JSONException {
		String query = buildQuery();
		String rsp = null;

		try {
			rsp = DeviceInfo.httpGet("http://launcher.example/index.php/tools/fetch_app_update_info.php?" + query, appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppHubResponse appHubResponse = null;
		// Returns null instead of parsing when nothing was read; applyResponse treats null as a
		// fallback to the database.
		if (rsp != null) {
			appHubResponse = new AppHubResponse(rsp);
		}
		return appHubResponse;
	}

}
