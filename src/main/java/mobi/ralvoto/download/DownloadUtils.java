/*
 * Static helpers for downloads: freeing space by deleting finished downloads known to the system
 * downloads provider, testing for any connected network, and checking that a target path lies in
 * an accepted download folder.
 */
package mobi.ralvoto.download;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.Random;
import java.util.regex.Pattern;

public class DownloadUtils {

    public static Random random = new Random(SystemClock.uptimeMillis());
    /**
     * Captures the quoted file name from an "attachment; filename=\"...\"" header value.
     */
    private static final Pattern contentDispositionPattern = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    public static final boolean trimDownloadCache(Context context, long needSize) {

        boolean cleared = false;
        Cursor cursor = null;
        try {
            // Rows with status '200' and destination '2', ordered by lastmod, so the oldest
            // modified come first.
            cursor = context.getContentResolver().query(DownloadConstants.CONTENT_URI, null, "( status = '200' AND destination = '2'" + " )", null, "lastmod");
            if (cursor == null) {
                return cleared;
            } else {
                cursor.moveToFirst();
                long sum = 0;
                // delete finished downloads, oldest first, until enough space is freed
                while (!cursor.isAfterLast() && sum < needSize) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));

                    File apk = new File(path);
                    // The length is read before the delete, and a missing file adds 0 while its
                    // row is still removed. With needSize 10 MB and files of 6 MB then 5 MB, both
                    // go (sum 11 MB) and the loop stops.
                    sum += apk.length();
                    apk.delete();
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    context.getContentResolver().delete(ContentUris.withAppendedId(DownloadConstants.CONTENT_URI,
                            id), null, null);
                    cursor.moveToNext();
                }
                // Set only after the loop finishes, so an exception partway returns false even if
                // files were already deleted. If the loop does finish, any freed bytes give true,
                // even short of needSize.
                cleared = sum > 0;

            }

        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cleared;
    }

    public static boolean isNetworkConnected(Context ctx) {

        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
        } else {
            // Any network in CONNECTED state counts; a null manager or a null list gives false.
            NetworkInfo[] nis = cm.getAllNetworkInfo();
            if (nis != null) {
                for (int i = 0; i < nis.length; i++) {
                    if (nis[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }

        return connected;
    }

    public static boolean ensureDownloadDir(String path) {

        boolean valid = true;

        File f = new File(path);
        File folder = f.getParentFile();
        String dataRoot = folder.getPath();

        // The parent folder must exactly equal the download cache directory or external storage
        // plus "/download"; any other folder, deeper subfolders included, gives false and nothing
        // is created.
        if (!dataRoot.equals(Environment.getDownloadCacheDirectory().getPath()) && !dataRoot.equals(Environment.getExternalStorageDirectory() + "/download")) {
            valid = false;
        }

        if (valid) {
            if (!folder.exists()) {
                folder.mkdir();
            }
        }

        return valid;
    }

}
