/*
 * Content URIs for the userclicks table of the settings provider, differing only in the notify
 * query value; BaseColumns supplies the _ID name.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class ClickHistoryUris implements BaseColumns {
    static final Uri notifyUri = Uri.parse("content://cn.belrotor.launcher6i.settings/userclicks?notify=true");
    static final Uri silentUri = Uri.parse("content://cn.belrotor.launcher6i.settings/userclicks?notify=false");
}
