/*
 * Sends the wallpaper service's GET requests and turns their JSON replies into list and result
 * objects. init fills the shared static request fields from the device: a hash of the app's
 * signing certificate, the default locale, a device id and a request key derived from that id.
 * Every fetch method appends those fields through buildCommonParams, opens the URL through
 * NetworkUtil, reads the whole reply as one string and hands it to a parsing constructor. init
 * should run before any fetch, or requests carry the initial field values.
 */
package mobi.ralvoto.wallpaper.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;

public class ApiClient {
	static final String className = ApiClient.class.getName();
	
	/**
	 * Certificate hash set by init. It is null until then and empty when hashing fails.
	 * buildCommonParams does not send it.
	 */
	protected static String deviceKey = null;
	protected static String clientId = "111111";
	protected static String channelId = "el-wallpaper";
	protected static String secretKey = "0";
	protected static String locale = "en";
	/**
	 * Sent as width and height in every request. init leaves both at 0.
	 */
	protected static int width = 0;
	protected static int height = 0; 


	public static void init(Context context) {
		deviceKey = signatureHash(context);
		locale = Locale.getDefault().toString();
		// The client id must be set before the request key, which is derived from it. If
		// getDeviceId returns null, Java string concatenation below hashes the text "null"
		// followed by the channel id.
		clientId = NetworkUtil.getDeviceId(context);
		
		// request key: HMAC-MD5 of client id and channel id
		secretKey = NetworkUtil.hmacMd5(clientId + channelId, "HMAC_KEY_PLACEHOLDER");		
	}
	
	// upper-case hex MD5 of the first signing certificate, empty on failure
	private static String signatureHash(Context context) {
		String sig = "";
		try {
			String pack = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pack, PackageManager.GET_SIGNATURES);
			byte[] certBytes = pi.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(certBytes);
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte becomes two hex digits. A negative byte is lifted into 0..255
				// (-1 becomes 255, written ff), and values below 16 get a leading zero (10 becomes
				// 0a), so 16 MD5 bytes give 32 characters, upper-cased at the end.
				int i = (int)b;
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(i));
			}
			sig = sb.toString();
			sig = sig.toUpperCase();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return sig;
	}

	/**
	 * Joins the shared fields into one query string, for example
	 * clientID=...&channelID=el-wallpaper&secretKey=...&locale=en_US&width=0&height=0. Values are
	 * appended exactly as they are.
	 */
	protected static String buildCommonParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("clientID").append("=").append(clientId);
		sb.append("&").append("channelID").append("=").append(ApiClient.channelId);
		sb.append("&").append("secretKey").append("=").append(secretKey);
		sb.append("&").append("locale").append("=").append(ApiClient.locale);
		sb.append("&").append("width").append("=").append(ApiClient.width);
		sb.append("&").append("height").append("=").append(ApiClient.height);		
		return sb.toString();
	}
	
	/**
	 * Network and read failures raise IOException, and a malformed or incomplete reply raises
	 * JSONException. The fetch methods catch neither.
	 */
	public static WallpaperList fetchHotWallpapers(int count) throws IOException, JSONException {
		String baseUrl = "http://wallpapers.example/index.php/tools/blocks/search_wallpapers/fetch_hot_wallpapers.php";		
		String commonParam = buildCommonParams();
		InputStream is = NetworkUtil.openStream(baseUrl, commonParam + "&count=" + count);
		String json = NetworkUtil.readStream(is);
		is.close();
		return new WallpaperList(json);
	}

	public static WallpaperList fetchLatestWallpapers(int count) throws IOException, JSONException {
		String baseUrl = "http://wallpapers.example/index.php/tools/blocks/search_wallpapers/fetch_latest_wallpapers.php";
		InputStream is = NetworkUtil.openStream(baseUrl, buildCommonParams() + "&count=" + count);
		String json = NetworkUtil.readStream(is);
		is.close();
		return new WallpaperList(json);
	}
	
	public static CategoryList fetchCategories() throws IOException, JSONException {
		String baseUrl = "http://wallpapers.example/index.php/tools/blocks/search_wallpapers/fetch_wallpaper_categories.php";
		InputStream is = NetworkUtil.openStream(baseUrl, buildCommonParams());
		String json = NetworkUtil.readStream(is);
		is.close();
		return new CategoryList(json);
	}
	
	/**
	 * Adds the category, page size and page number after the common fields. For example,
	 * categoryId 3, count 20 and page 2 give ...&categoryid=3&count=20&page=2.
	 */
	public static WallpaperList fetchCategoryWallpapers(int categoryId, int count, int page) throws IOException, JSONException {
		StringBuilder sb = new StringBuilder();
		String baseUrl = "http://wallpapers.example/index.php/tools/blocks/search_wallpapers/fetch_wallpapers_one_category.php";
		String commonParam = buildCommonParams();
		sb.append("categoryid").append("=").append(categoryId);
		sb.append("&").append("count").append("=").append(count);
		sb.append("&").append("page").append("=").append(page);
		InputStream is = NetworkUtil.openStream(baseUrl, commonParam+"&"+sb.toString());
		String json = NetworkUtil.readStream(is);
		is.close();
		return new WallpaperList(json);
	}
	
	/**
	 * The reply is parsed into a RateResult, which reads the entry id back as a string.
	 */
	public static RateResult rateWallpaper(int entryId, int rate) throws IOException, JSONException {
		StringBuilder sb = new StringBuilder();
		String baseUrl = "http://wallpapers.example/index.php/tools/blocks/search_wallpapers/rate_one_wallpaper.php";
		String commonParam = buildCommonParams();
		sb.append("entryid").append("=").append(entryId);
		sb.append("&").append("rating").append("=").append(rate);
		InputStream is = NetworkUtil.openStream(baseUrl, commonParam+"&"+sb.toString());
		String json = NetworkUtil.readStream(is);
		is.close();
		return new RateResult(json);
	}

	/**
	 * Opens any URL, such as an image address, without adding the common query fields.
	 */
	public static InputStream openUrl(String url) throws IOException {
		return NetworkUtil.openUrl(url);
	}
}
