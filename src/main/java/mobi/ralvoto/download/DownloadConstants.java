/*
 * Content URI of the system downloads provider, queried by DownloadUtils.
 */
package mobi.ralvoto.download;

import android.net.Uri;

public final class DownloadConstants {

    public static final Uri CONTENT_URI = Uri.parse("content://downloads/download");
    
}
