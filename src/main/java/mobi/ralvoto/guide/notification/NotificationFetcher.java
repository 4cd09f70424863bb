/*
 * Fetches notifications for one NotificationCache on a background thread, retrying every five
 * minutes until it gets an ok response. The request URL carries the package and client ids, the
 * channel id, the cache's locale, a signature from computeHmac and the highest notification id
 * seen. A 200 response is parsed by the cache and written back with the current time as cacheTime,
 * and its notification list is handed to NoticeManager.
 */
package mobi.ralvoto.guide.notification;

import java.util.Date;

import cn.belrotor.launcher2.hub.NoticeManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class NotificationFetcher implements Runnable {
    final NotificationCache cache;
    final String sourcePackId;
    final String clientId;
    final String channelId;

    NotificationFetcher(NotificationCache cache, String sourcePackId, String clientId, String channelId) {
        this.cache = cache;
        this.sourcePackId = sourcePackId;
        this.clientId = clientId;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        StringBuilder surl = new StringBuilder();
        // request signature: HMAC of the source package id
        String secretKey = cache.computeHmac(sourcePackId, "HMAC_SECRET_KEY_PLACEHOLDER");
        surl.append("http://api.example/index.php/tools/fetch_notifications_v5.php");
        surl.append("?packName=").append("org.example.messages7");
        surl.append("&sourcePackID=").append(sourcePackId);
        surl.append("&clientID=").append(clientId);
        surl.append("&locale=").append(cache.locale);
        surl.append("&channelID=").append(channelId);
        surl.append("&secretKey=").append(secretKey);
        // A cache that has no id yet (-1) asks from 0.
        surl.append("&lastNotificationID=").append(cache.lastNotificationId < 0 ? 0 : cache.lastNotificationId);
        // The URL is built once, so every retry sends the same locale and last id even if the
        // cache changes in the meantime.
        String url = surl.toString();
        int retry = 0;
        // The loop exits only through the break after an ok response. Failures, non-200 codes and
        // error statuses all wait five minutes and try again.
        do {
            if (retry > 0) {
                try {
                    // An interruption only cuts the wait short; the thread keeps retrying.
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException ex) {
                }
            }
            try {
                HttpClient httpclient = cache.createHttpClient();
                final HttpGet httpget = new HttpGet(url);
                final HttpResponse response = httpclient.execute(httpget);
                if (response.getStatusLine().getStatusCode() == 200) {
                    final HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        String json = EntityUtils.toString(entity);
                        JSONObject n = new JSONObject(json);
                        NotificationResult result = cache.parseNotification(n);
                        if (result != null && result.getStatus() == NotificationStatus.TYPE_OK) {
                            // An ok response with no notifications is stored as already shown.
                            // hasNewNotifications then stays false, and getNotification reports
                            // TYPE_SHOWN.
                            cache.writeCache(n, result.getNotifications().size() < 1, new Date().getTime());
                            // the launcher's hub keeps them as its notes
                            new NoticeManager(cache.context).saveNotes(result.getNotifications());
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
            retry++;
        } while (retry > 0);
    }
}
