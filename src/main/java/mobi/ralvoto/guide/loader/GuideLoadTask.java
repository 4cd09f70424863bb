/*
 * Fetches the guide JSON in the background, parses it into an AppListResult and hands it to a
 * Handler. doInBackground calls fetchGuides, which downloads the text through GuideFetcher, stores
 * the guide version in SharedPreferences and clears the image cache when that version rises.
 * onPostExecute calls deliverResult, which sends message 0 with the result, or message 1 for any
 * other status. On success deliverResult also starts a GuideDispatcher thread, which loads icons
 * through prepareIcon and later posts message 3.
 */
package mobi.ralvoto.guide.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.AppListResult;
import mobi.ralvoto.guide.support.GuideConstants;
import mobi.ralvoto.guide.support.GuideFetcher;
import mobi.ralvoto.guide.support.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideLoadTask extends AsyncTask<String, Integer, AppListResult> {

    private Context context;
    /**
     * Package-private so GuideDispatcher can post to it. It may be null, and then no message is
     * sent.
     */
    Handler handler;
    private SharedPreferences preferences;
    private ImageLoader store;

	@Override
	protected AppListResult doInBackground(String... params) {
		return fetchGuides(params);
	}
	
	@Override
	protected void onPostExecute(AppListResult result) {
		deliverResult(result);
	}

    /**
     * The constructor.
     */
    public GuideLoadTask(Context context, Handler h, SharedPreferences preferences) {
        this.context = context;
        this.handler = h;
        this.preferences = preferences;
        // The shared ImageLoader supplies placeholders, loads icons and clears the cache when the
        // guide version rises.
        this.store = ImageLoader.getInstance(context);
    }


    /**
     * Fetches the guide from the server and parses it.
     *
     * @return an AppListResult that contains the parsed guide
     */
    protected AppListResult fetchGuides(String... params) {
        // Returned with no status when the fetch fails or yields null. deliverResult then treats
        // it as a failure and sends message 1.
        AppListResult result = new AppListResult();
        String resp;
        try {
            resp = GuideFetcher.fetchGuide(context, 15 * 1000);
            if (resp == null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            JSONObject json = new JSONObject(resp);
            // status and url_full_guide must both be present. A missing key raises JSONException,
            // and the result is marked as an error.
            String status = (String) json.get("status");
            result.setStatus(status);
            result.setMessage((String) json.get("url_full_guide"));
            if (!GuideConstants.statusError.equals(status)) {
                final JSONObject jguide = (JSONObject) json.get("guide");
                result.setVersion(jguide.getString("version"));
                result.setLocale(jguide.getString("locale"));
                result.setStyle(jguide.getString("style"));
                // This must run before the version is saved below, because isNewVersion compares
                // against the stored value. For example, with 4 stored, a received 5 clears the
                // cache, and a second 5 does not.
                if (isNewVersion(jguide)) {
                    store.clearCache();
                }
                // Stores the received version as the new baseline. commit writes synchronously,
                // which is acceptable on this background thread.
                preferences.edit().putInt("version_key", Integer.valueOf(jguide.getString("version"))).commit();
                 // curr_app, dependencies and options are each held as JSON text and parsed again.
                 // If any of them is missing, JSONException is raised and the status becomes
                 // error.
                 if (jguide.getString("curr_app") != null) {
                    JSONObject app = new JSONObject(jguide.getString("curr_app"));
                    result.setSelfUpgrade(parseGuideItem(app, "curr_app"));
                    JSONArray depends = new JSONArray(jguide.getString("dependencies"));
                    ArrayList<AppInfo> vDepends = new ArrayList<AppInfo>();
                    // Dependencies become the result's apps list and options become its featured
                    // list, each tagged with its category string.
                    for (int i = 0; i < depends.length(); i++) {
                        app = (JSONObject) depends.get(i);
                        vDepends.add(parseGuideItem(app, "depends"));
                    }
                    result.setApps(vDepends);
                    JSONArray options = new JSONArray(jguide.getString("options"));
                    ArrayList<AppInfo> vOptions = new ArrayList<AppInfo>();
                    for (int i = 0; i < options.length(); i++) {
                        app = (JSONObject) options.get(i);
                        vOptions.add(parseGuideItem(app, "options"));
                    }
                    result.setFeatured(vOptions);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Overwrites any status read earlier, so deliverResult reports failure even when the
            // server said ok.
            result.setStatus(GuideConstants.statusError);
        }
        return result;
    }


    /**
     * Any version above the stored one counts as new. With nothing stored, the default 0 makes the
     * first positive version new.
     */
    private Boolean isNewVersion(final JSONObject jguide) throws JSONException {
        final int currentVersion = preferences.getInt("version_key", 0);
        return Integer.valueOf(jguide.getString("version")) > currentVersion;
    }

    /**
     * Maps one guide entry onto AppInfo. Every key is required, and urlImage is stored as the app
     * id. The icon starts as the loader's placeholder until prepareIcon replaces it.
     */
    private AppInfo parseGuideItem(JSONObject app, String category) throws JSONException {
        final AppInfo ai = new AppInfo();
        ai.setPackageName(app.getString("packName"));
        ai.setTitle(app.getString("strTitle"));
        ai.setDescription(app.getString("strDesc"));
        ai.setIconUrl(app.getString("urlIcon"));
        ai.setAppId(app.getString("urlImage"));
        ai.setPercent(app.getString("weight"));
        ai.setInstallPercent(app.getString("instPercent"));
        ai.setIcon(store.getPlaceholder());
        ai.setCategory(category);
        ai.setDownloadUrl(app.getString("urlAPK"));
        ai.setLatestVersion(app.getString("strLatestVerName"));
        return ai;
    }

    /** deliver the AppListResult to the handler */
    protected void deliverResult(final AppListResult result) {
        Message msg = new Message();
        // Any status other than statusOk sends message 1, including the null status left by a
        // failed fetch.
        if (GuideConstants.statusOk.equals(result.getStatus())) {
            msg.what = 0;
            msg.obj = result;
            // The dispatcher sleeps 200 ms before doing any work, so message 0 normally arrives
            // before its message 3.
            new Thread(new GuideDispatcher(this, result)).start();
        } else {
            msg.what = 1;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Called from the dispatcher thread. Entries without an icon URL keep their placeholder; the
     * others get whatever loadImageWithOptions returns for that URL.
     */
    void prepareIcon(AppInfo app) {
        if (app != null && app.getIconUrl() != null) {
            app.setIcon(store.loadImageWithOptions(app.getIconUrl(), true));
        }
    }
}
