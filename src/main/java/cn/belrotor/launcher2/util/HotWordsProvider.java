/*
 * Keeps one shared list of hot words that comes from a JSON object cached in private preferences
 * and is refreshed from a web endpoint. getInstance builds the singleton and starts a refresh the
 * first time. requestRefresh runs one HotWordsTask at a time. loadHotWords decides between the
 * cached string and a network fetch and parses the result into maps. onHotWordsLoaded swaps in the
 * new list and tells each listener; reset clears the static state so the next getInstance rebuilds
 * it and fetches again.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.belrotor.launcher2.HotWordsListener;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsProvider {
	private static Context appContext = null;
	private static SharedPreferences prefs = null;
    private static HotWordsProvider instance = null;
    private HotWordsTask fetchTask;
    ArrayList hotWords = new ArrayList();
	private final ArrayList listeners = new ArrayList();

    public static HotWordsProvider getInstance(Context context) {
    	if( appContext == null ) {
    		appContext = LauncherUtils.getAppContext(context);
    	}
    	
    	if( prefs == null ) {
    		prefs = appContext.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
    	}
    	
    	if( instance == null ) {
    		instance = new HotWordsProvider();
    		
    		// A refresh runs only when the instance is created, not on later getInstance calls.
    		instance.requestRefresh();
    	}
    	
    	return instance;
    }
    
    public static void reset() {
    	appContext = null;
    	prefs = null;
    	instance = null;
    }
    
    private String fetchFromNetwork() {
    	String val = null;
    	String url = "http://3g.launcher.example/index.php/tools/fetch_hot_words.php";
    	if( NetworkUtils.isNetworkConnected(appContext) ) {
    		try {
    			val = NetworkUtils.fetchString(url, "UTF-8", appContext);
    		} catch (IOException e) {
    			Logger.error("HotWordsProvider", e.getMessage());
    		}
    	}
    	
    	return val;
    }
    
    public long getLastUpdateTime() {
    	return prefs.getLong("hot_words_time", 0);
    }
    
    public ArrayList getHotWords() {
    	// The clone is shallow: callers get their own list, but the word maps inside are shared.
    	ArrayList words = (ArrayList)hotWords.clone();
    	
    	return words;
    }
    
	public void requestRefresh() {
		String url = "http://3g.launcher.example/index.php/tools/fetch_hot_words.php";
		
		//Only one refresh task at a time.
		if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Dropping the cached string makes loadHotWords see null and go to the network, so
			// words in the old language are not shown again.
			if( hasLanguageChanged(appContext) ) {
				SharedPreferences sp = appContext.getSharedPreferences("hot_words_file", Context.MODE_PRIVATE);
				sp.edit().putString("hot_words", null).commit();
			}

			fetchTask = new HotWordsTask( this ) ;
			fetchTask.execute(url);
		}
	}
	
	public void loadHotWords(ArrayList items) {
    	String val = prefs.getString("hot_words", null);
    	long updateTime = getLastUpdateTime();
    	long nowTime = new Date().getTime();
    	boolean fetched = false;
    	
    	// When the list is empty, it is filled from the cache first, so words are still there if
    	// the fetch below fails.
    	if( val != null && items.isEmpty() ) {
    		parseHotWords(items, val);
    	}
    	
    	// Four hours is 14,400,000 ms, so an update at 10:00 checked at 13:59 uses the cache. A
    	// stored time of 0 always triggers a fetch. A failed fetch sets val to null, which skips
    	// the save and keeps the items parsed from the cache.
    	if( val == null || nowTime - updateTime >= (60 * 60 * 1000 * 4)) {
    		// 获取超过4小时
    		val = fetchFromNetwork();
    		fetched = true;
    	}

    	// 保存并重新解析热词信息
    	if( val != null ) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("hot_words", val);
    		// The timestamp moves only after a fetch, so rewriting the cache does not restart the
    		// four-hour window.
    		if( fetched ) {
    			editor.putLong("hot_words_time", new Date().getTime());
    		}
    		editor.commit();
    		
    		items.clear();
    		
    		parseHotWords(items, val);
    	}
	}
	
    private void parseHotWords( ArrayList items, String data ) {
    	try {
			JSONObject jo = new JSONObject(data);
			
			Iterator keys = jo.keys();
			while (keys.hasNext()) {
				String e = keys.next().toString();
				if( e == null ) {
					continue;
				} else if( "".equals(e) ) {
					continue;
				}
				
				Map item = new HashMap();
				// Each non-empty key becomes its own one-entry map of key to string value. A
				// JSONException ends the loop and keeps the maps added so far.
				item.put(e, jo.getString(e));
				
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	void onHotWordsLoaded(ArrayList items) {
		hotWords = items;
    	for (HotWordsListener l : (ArrayList<HotWordsListener>) listeners) {
            l.onRefresh();
        }
	}

	public void addListener(HotWordsListener l) {
		// A listener registered twice is still notified only once.
		if (!listeners.contains(l)) {
            listeners.add(l);
        }
	}

	public void removeListener(HotWordsListener l) {
		listeners.remove(l);
	}
	
	private boolean hasLanguageChanged(Context context) {
		SharedPreferences sp = SettingsHelper.getInstance(context).getPreferences();
		
		String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
		String savedLanguage = sp.getString("hot_language", "zh");
		
		// The current language is saved on every call, so a change is reported only once. Because
		// the default is "zh", the first run under any other language counts as a change.
		sp.edit().putString("hot_language", currentLanguage).commit();
		
		return !savedLanguage.equals(currentLanguage);
	}
}
