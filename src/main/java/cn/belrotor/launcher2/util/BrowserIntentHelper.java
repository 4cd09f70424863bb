/*
 * Rewrites the data URI of an intent according to the string stored under its "type" extra, and
 * returns true only when the intent's action equals SearchConfig.appPresenterStartAction. The two
 * known shortcut types return false right after rewriting. Only intents with no extras or another
 * type reach the action check.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.belrotor.launcher2.SearchConfig;
import mobi.ralvoto.rating.DeviceInfo;

public class BrowserIntentHelper {

	/*
	 * 处理浏览器意图，按快捷方式类型替换浏览器地址
	 */
	public static boolean handleBrowserIntent( final Context context, final Intent intent ) {
        boolean result = false;
    	String uri = intent.getDataString();
        String action = intent.getAction();
        Bundle extra = intent.getExtras();
        
        if( extra != null ) {
            final String shortcutType = extra.getString("type");

            if ("shortcut.browser.ralvoto".equals( shortcutType ) ) {
                String browserUrl = "http://m.launcher.example";
                
                if( !browserUrl.equals(uri) ) {
                    intent.setData(Uri.parse(browserUrl));
                }
                return result;
            } else if( "shortcut.browser.espierhome".equals( shortcutType ) ) {
            	// Unlike the first type, this one always replaces the data, and its URL carries
            	// the source id from DeviceInfo as a query parameter.
            	String browserUrl = "http://m.launcher.example?source=" + DeviceInfo.getSourceId(context);
            	
		        intent.setData(Uri.parse(browserUrl));
		        return result;
            }
        }
        
        if (SearchConfig.appPresenterStartAction.equals(action)) {
            result = true;
        }
        
        return result;
	}
}
