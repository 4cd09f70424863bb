/*
 * Builds a request URL from the package name, the current locale, an MD5 of the Wi-Fi MAC address
 * and a channel read from manifest metadata. It fetches that URL over HTTP and returns the body as
 * one string. fetchGuide first installs a process-wide default HTTPS socket factory, then applies
 * one timeout to both connect and read. Every failure is logged and turned into null, so callers
 * must treat null as no result.
 */
package mobi.ralvoto.guide.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class GuideFetcher {
   
	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		// A network counts only if it is active and also reports itself available; with no active
		// network, info is null and the result is false.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取本地的国家和语言
	 */
	public static String currentLocale(){
		// English in the United States gives "en_US"; a locale with no country gives "en_".
		return Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	}
	
	/**
	 * 拼接guide的地址
	 */
	public static String buildGuideUrl(Context context) {
		String packageName = context.getPackageName();
		String clientId = getClientId(context);
		// Parameters are concatenated without URL encoding, and a null client id appears as the
		// text "null".
		String url = "http://guide.example/index.php/tools/fetch_guide.php?packName=" + packageName + "&locale="+ currentLocale()+"&clientID=" + clientId+"&channelID=" + getChannelId(context);
		return url;
	}

	/**
	 * 读http响应流
	 */
	public static String readResponse(HttpURLConnection con) {
		String ret = "";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without their line breaks, so a multi-line body comes back as
				// one line.
				ret += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String fetchGuide(Context context, int timeout) {

        try{
      	  // This sets the default for every later HttpsURLConnection in the process, not only this
      	  // request. If building the factory fails, the error is logged and the request still
      	  // proceeds.
      	  HttpsURLConnection.setDefaultSSLSocketFactory(new LenientSslSocketFactory());
        } catch (Exception ex) {
      	  ex.printStackTrace();
        }	  	
		
		try {
			String updateUrl = buildGuideUrl(context);
			URL url = new URL(updateUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			// Any status other than 200 returns null without reading the body.
			String result = con.getResponseCode() == 200 ? readResponse(con) : null;
			con.disconnect();
			return result;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	// 取出md5的client id
	public static String getClientId(Context context) {
		if (context != null) {
			String clientId = getMacAddress(context);
			if (clientId != null) {
				String c1 = md5(clientId);
				if (c1 != null) {
					return c1;
				}
			}
		}
		// Null when the context is null or no MAC address is reported.
		return null;
	}
    /**
     * 获取渠道号
     */ 
	public static String getChannelId(Context mContext) {		
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		    if(appInfo != null && appInfo.metaData != null){
		    	Object channelId = appInfo.metaData.get("RALVOTO_CHANNEL");
		    	if(channelId != null){
		    		String info = channelId.toString();
		    		if(info != null){
		    			return info;
		    		}
		    	}
		    }			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Metadata of any type goes through toString, so an integer channel comes back as decimal
		// text. "Unknown" is returned when the key is absent or the lookup throws.
		return "Unknown";
	}
	
	public static String getMacAddress(Context context) {

		  if (context == null) {
		    return null;
		  }
		  WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		  WifiInfo wi = wm.getConnectionInfo();
		  return wi.getMacAddress();
	}

	/** 
	 * 计算字符串的MD5摘要
	 * @param string 需要计算摘要的字符串 
	 * @return 十六进制的MD5，失败时为null
	 */ 

	public static String md5(String string) { 
	byte[] hash;     
	if (string.length() < 0) {
	return null;
	}
	try { 
	// Hashes the string's bytes in the platform default charset.
	hash = MessageDigest.getInstance("MD5").digest(string.getBytes());    
	} catch (Exception e) { 
	return null; 
	} 
	return toHex(hash); 
	} 
	
	private static String toHex(byte[] buffer) { 
	String s = ""; 
	String s4; 
	for (byte aBuffer : buffer) { 
	// Masking with 0xFF maps a negative byte to 0..255, and single-digit results get a leading
	// zero. Byte 0x0A therefore becomes "0a", and every byte yields exactly two characters.
	s4 = Integer.toHexString(aBuffer & 0xFF); 
	if (s4.length() == 1) { 
	s = s + "0" + s4; 
	} else { 
	s = s + s4; 
	} 
	} 
	return s; 
   }
}
