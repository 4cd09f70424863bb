/*
 * Keeps the latest server notifications in a daily file on external storage and refreshes it from
 * the network when needed. readCachedNotification accepts only a file written on the same calendar
 * day. parseNotification turns the JSON into a NotificationResult and raises lastNotificationId. A
 * missing, stale or error result starts NotificationFetcher on a single background thread, and
 * that thread writes the fresh JSON back through writeCache. getNotification marks an ok result as
 * shown by rewriting the file with hasShown set to true. The file name combines the version part
 * of the channel id with the current locale.
 */
package mobi.ralvoto.guide.notification;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

import mobi.ralvoto.guide.support.GuideFetcher;

public class NotificationCache {

    /**
     * Set once by getInstance, which keeps the first context it is given.
     */
    static NotificationCache instance;

    Context context;
    String versionName;
    String locale;
    /**
     * Highest bID seen so far. -1 means none yet, and the fetcher sends it as lastNotificationID
     * 0.
     */
    int lastNotificationId = -1;
    private Thread fetchThread;

    private NotificationCache(Context ctx) {
        context = ctx;
        locale = Locale.getDefault().toString();
        refreshVersion();
        // Construction already checks the cache and may start a fetch, so the first getInstance
        // call can spawn a thread.
        loadCache();
    }

    /**
     * Takes the part after the first hyphen of the channel id as versionName; for example, abc-12
     * gives 12. With no hyphen, or a hyphen at index 0, the whole id is used. Returns the full
     * channel id for the fetch URL.
     */
    String refreshVersion() {
        String ch = GuideFetcher.getChannelId(context);
        int indx = ch.indexOf('-');
        String version = ch;
        if (indx > 0) { 
            version = ch.substring(indx+1);
        }
        versionName = version;
        return ch;
    }

    public static synchronized NotificationCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new NotificationCache(ctx);
        }
        return instance;
    }

    public boolean loadCache() {
        // Without a network nothing is read or fetched, and the method returns false.
        if (GuideFetcher.isNetworkAvailable(context)) {
            JSONObject njson = readCachedNotification();
            NotificationResult result = null;
            if (njson != null) {
                result = parseNotification(njson);
            }
            // A stale or unreadable file counts as missing. A fetch starts, and false is returned
            // until that fetch has written the file.
            if (result == null || result.getStatus() == NotificationStatus.TYPE_ERROR) {
                fetchInBackground();
            } else {
                // True when the cached status is ok and there is at least one notification. Once
                // the result is marked shown, this returns false.
                return hasNewNotifications(result);
            }
        }
        return false;
    }

    public boolean hasNewNotifications(NotificationResult result) {
        if (result != null) {
            if (result.getStatus() == NotificationStatus.TYPE_OK) {
                if (result.getNotifications().size() >= 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasNewNotifications, a result that was already shown still counts, and the list size
     * is not checked.
     */
    public boolean isDisplayable(NotificationResult result) {
        if (result != null) {
            if (result.getStatus() == NotificationStatus.TYPE_OK
                    || result.getStatus() == NotificationStatus.TYPE_SHOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the HMAC-MD5 of pack under key as lowercase hex, two digits per byte, 32 characters
     * in all. getBytes uses the platform default charset. Returns an empty string if the algorithm
     * or the key is rejected.
     */
    String computeHmac(final String pack, final String key) {
        try {
            final Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));
            final byte[] rawByte = mac.doFinal(pack.getBytes());
            final StringBuilder dg = new StringBuilder();
            final byte[] bArray = rawByte;
            for (int length = bArray.length, i = 0; i < length; ++i) {
                final byte b = bArray[i];
                // %02x prints a signed byte in its unsigned two-digit form; for example, -1
                // becomes ff.
                dg.append(String.format("%02x", b));
            }
            return dg.toString();
        } catch (NoSuchAlgorithmException ex2) {
        } catch (InvalidKeyException ex) {
        }
        return "";
    }

    File getCacheFile() {
        File df = null;
        // Returns null when external storage is not mounted or the directory cannot be created.
        // Callers then skip both reading and writing.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .toString() + File.separator + ".appvendor" + File.separator + "notification");
            if (dir.exists() || dir.mkdirs()) {
                StringBuilder buffer = null;
                // For example, versionName 12 and locale en_US give the file name
                // 12_en_US_notification.
                buffer = new StringBuilder(versionName);
                buffer.append("_").append(locale);
                buffer.append("_").append("notification");
                df = new File(dir.getPath(), buffer.toString());
            }
        }
        return df;
    }

    @SuppressWarnings("deprecation")
    JSONObject readCachedNotification() {
        JSONObject json = null;
        DataInputStream ds = null;
        try {
            final File dfile = getCacheFile();
            if (dfile != null && dfile.exists()) {
                ds = new DataInputStream(new FileInputStream(dfile));
                // The whole JSON is stored as one writeUTF string, so it must encode to at most
                // 65535 bytes, or writing it throws.
                String cacheStr = ds.readUTF();
                json = new JSONObject(cacheStr);
                // A file without cacheTime is discarded. writeCache adds cacheTime only when given
                // a positive time, which the fetcher supplies.
                if (json != null && json.has("cacheTime")) {
                    long cacheTime = json.getLong("cacheTime");
                    Date cacheDate = new Date(cacheTime);
                    Date now = new Date();
                    // Compares local calendar days, not elapsed time. Data cached at 23:59 expires
                    // a minute later, while data cached at 00:01 lasts almost a full day.
                    if (cacheDate.getYear() == now.getYear()
                            && cacheDate.getMonth() == now.getMonth()
                            && cacheDate.getDate() == now.getDate()) {
                        // cached today, still valid
                    } else {
                        json = null;
                    }
                } else {
                    json = null;
                }
            }
        } catch (Exception ex) {
            // Any read or parse failure is treated the same as a missing cache.
            json = null;
            Log.d("EMNotification", "getJSONNotification " + ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                    ds = null;
                } catch (Exception ex) {
                    Log.d("EMNotification", "getJSONNotification close stream exception " + ex);
                }
            }
        }
        return json;
    }

    public synchronized NotificationResult getNotification() {
        JSONObject json = readCachedNotification();
        NotificationResult result = null;
        if (json != null) {
            result = parseNotification(json);
        }
        // Rewrites the file with hasShown true and cacheTime 0, which keeps the stored cacheTime.
        // The next read on the same day therefore returns TYPE_SHOWN.
        if (result != null && result.getStatus() == NotificationStatus.TYPE_OK) {
            writeCache(json, true, 0);
        }
        // The caller gets the cached result, or null. A fetch started here does not change what is
        // returned now.
        if (result == null || result.getStatus() == NotificationStatus.TYPE_ERROR) {
            fetchInBackground();
        }
        return result;
    }

    void writeCache(JSONObject json, boolean hasShown, long cacheTime) {
        if (json != null) {
            DataOutputStream ds = null;
            File cacheFile = null;
            try {
                // hasShown is stored inside the JSON itself so that parseNotification can derive
                // TYPE_SHOWN from it.
                json.put("hasShown", hasShown);
                if (cacheTime > 0) {
                    json.put("cacheTime", cacheTime);
                }
                cacheFile = getCacheFile();
                if (cacheFile == null) {
                    return;
                }
                // FileOutputStream truncates an existing file, so each write replaces the whole
                // cache.
                if (!cacheFile.exists()) {
                    if (cacheFile.createNewFile()) {
                        ds = new DataOutputStream(new FileOutputStream(cacheFile));
                    }
                } else {
                    ds = new DataOutputStream(new FileOutputStream(cacheFile));
                }
                if (ds != null) {
                    ds.writeUTF(json.toString());
                }
            } catch (Exception ex) {
                Log.e("EMNotification", "cacheNotification exception " + ex);
            } finally {
                if (ds != null) {
                    try {
                        ds.close();
                        ds = null;
                    } catch (Exception ex) {
                        Log.e("EMNotification", "cacheNotification close stream exception " + ex);
                    }
                }
            }
        }
    }

    NotificationResult parseNotification(JSONObject json) {
        NotificationResult result = null;
        // A null object yields an error result rather than null, and every other path also returns
        // a non-null result.
        if (json == null)
            return new NotificationResult(this, NotificationStatus.TYPE_ERROR, null, null);
        try {
            String status = (String) json.getString("status");
            String url = (String) json.getString("apk_url");
            int latestNotificationId = 0;
            // Any status other than ok gives TYPE_ERROR, but apk_url is still kept.
            if (status.equals("ok")) {
                NotificationStatus type = NotificationStatus.TYPE_OK;
                if (json.has("hasShown")) {
                    if (json.getBoolean("hasShown")) {
                        type = NotificationStatus.TYPE_SHOWN;
                    }
                }
                JSONArray jsonNotifications = json.getJSONArray("latest_notification_info");
                ArrayList<Map<String, String>> notifications = new ArrayList<Map<String, String>>();
                if (jsonNotifications != null) {
                    for (int i = 0; i < jsonNotifications.length(); i++) {
                        JSONObject n = jsonNotifications.getJSONObject(i);
                        String id = n.getString("bID");
                        // A non-numeric bID throws, which turns the whole response into
                        // TYPE_ERROR.
                        int intId = Integer.parseInt(id);
                        // Tracks the largest bID in this response; for example, ids 7, 3 and 9
                        // give 9. Ids at or below 0 leave it at 0.
                        if (latestNotificationId <= intId) {
                            latestNotificationId = intId;
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("bID", id);
                        map.put("locale", n.getString("locale"));
                        map.put("strAppPackName", n.getString("strAppPackName"));
                        map.put("strTitle", n.getString("strTitle"));
                        map.put("strDescription", n.getString("strDescription"));
                        map.put("urlDetails", n.getString("urlDetails"));
                        map.put("updateTime", n.getString("updateTime"));
                        map.put("urlIcon", n.getString("urlIcon"));
                        map.put("strType", n.getString("strType"));
                        notifications.add(map);
                    }
                }
                // lastNotificationId only ever increases, so rereading an older cache never lowers
                // the id sent on the next fetch.
                if (lastNotificationId < latestNotificationId) {
                    lastNotificationId = latestNotificationId;
                }
                result = new NotificationResult(this, type, url, notifications);
            } else {
                result = new NotificationResult(this, NotificationStatus.TYPE_ERROR, url, null);
            }
        } catch (Exception ex) {
            result = new NotificationResult(this, NotificationStatus.TYPE_ERROR, null, null);
        }
        return result;
    }

    HttpClient createHttpClient() {
        HttpClient client;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            // Sets 5 s to connect and 200 s between reads, given in milliseconds as
            // HttpConnectionParams takes them.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 200000);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            client = new DefaultHttpClient(httpParams);
        } catch (Exception ex) {
            // If configuring fails, falls back to a client with default parameters.
            client = new DefaultHttpClient();
        }
        return client;
    }

    public synchronized NotificationResult fetchInBackground() {
        // At most one fetch thread runs at a time. Calls made during a fetch, including its
        // five-minute retry waits, do nothing.
        if (fetchThread == null || !fetchThread.isAlive()) {
            String packid = context.getPackageName();
            String channelId = refreshVersion();
            // Locale and versionName are refreshed first, because the fetcher reads cache.locale
            // and the cache file name is built from both.
            locale = Locale.getDefault().toString();
            String clientID = GuideFetcher.getClientId(context);
            fetchThread = new Thread(new NotificationFetcher(this, packid, clientID, channelId));
            fetchThread.setName("pull notification");
            fetchThread.start();
        }
        // Always returns null. Fetched data reaches callers only through the cache file.
        return null;
    }
}
