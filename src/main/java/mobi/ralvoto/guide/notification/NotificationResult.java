/*
 * Carries one parsed notification response: its status, the apk_url value and, for ok or shown
 * results, a list of notification maps keyed by the server's field names. Error results carry a
 * null list, so callers check the status before reading the list.
 */
package mobi.ralvoto.guide.notification;

import java.util.ArrayList;

public class NotificationResult {
    final NotificationCache cache;
    NotificationStatus status;
    String apkUrl;
    ArrayList notifications;

    /**
     * The constructor.
     * 
     * @param cache the owning notification cache
     * @param status the status of the result
     * @param apkUrl the apk url sent by the server, if any
     * @param notifications the parsed notifications, if any
     */
    NotificationResult(NotificationCache cache, NotificationStatus status, String apkUrl, ArrayList notifications) {
        this.cache = cache;
        this.status = status;
        this.apkUrl = apkUrl;
        this.notifications = notifications;
    }

    /** @return the status of the result */
    public NotificationStatus getStatus() {
        return status;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public ArrayList getNotifications() {
        return notifications;
    }
}
