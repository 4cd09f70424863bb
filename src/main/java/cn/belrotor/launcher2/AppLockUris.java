/*
 * Content URIs for the applock table of the settings provider, differing only in the notify query
 * value.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class AppLockUris {

    public static final Uri notifyUri = Uri.parse("content://cn.belrotor.launcher6i.settings/applock?notify=true");
    static final Uri silentUri = Uri.parse("content://cn.belrotor.launcher6i.settings/applock?notify=false");
}
