/*
 * The result states: ok and unseen, failed or unparsed, and ok but already shown.
 */
package mobi.ralvoto.guide.notification;

public enum NotificationStatus {
    TYPE_OK, TYPE_ERROR, TYPE_SHOWN;
}
