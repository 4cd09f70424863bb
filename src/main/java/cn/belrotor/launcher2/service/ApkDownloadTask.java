/*
 * Streams one URL into a .tmp file next to its final name in the download folder, publishing
 * percent progress, then renames the file on success. The listener hears onStart before,
 * onProgress during, and then onComplete: 0 on success, 1 for an answer other than 200, 2 on
 * failure. A cancelled task reports "cancelled" through onMessage instead. getDownloadedPath uses
 * the same naming rule.
 */
package cn.belrotor.launcher2.service;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import cn.belrotor.launcher2.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one APK into the launcher's download folder and reports to its listener. The file
 * is written under a temporary name and renamed when complete, so getDownloadedPath only finds
 * whole files.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Static and set by each construction, so getDownloadedPath returns null until an
     * ApkDownloadTask has been made.
     */
    private static String downloadDir;
    private DownloadListener listener;
    /**
     * Set in doInBackground and passed to the progress and completion callbacks.
     */
    private String url;

    public ApkDownloadTask(Activity activity) {
        downloadDir = StoragePaths.getInstance(activity).getPathForType(2);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The path of the finished download of url, or null when there is none.
     */
    public static String getDownloadedPath(String url) {
        File file = getFile(url);
        return file != null && file.isFile() ? file.getPath() : null;
    }

    private static File getFile(String url) {
        if (downloadDir == null || url == null) {
            return null;
        }
        // For example, a URL ending in /files/app.apk gives app.apk. A URL with no path segment
        // uses its hashCode as the file name.
        String name = Uri.parse(url).getLastPathSegment();
        return new File(downloadDir, name != null ? name : String.valueOf(url.hashCode()));
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        url = params[0];
        File file = getFile(url);
        // Writes go to the .tmp file, so a partial download never carries the final name.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // Only 200 counts; any other status gives result 1 before anything is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // getContentLength is -1 when the size is unknown, and then no progress is published.
            long size = conn.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                int n;
                // Cancellation stops the copy between reads, and the -1 at the end of the stream
                // ends the loop.
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (size > 0) {
                        // For example, 4096 of 16384 bytes gives 4096*100/16384 = 25. done is a
                        // long, so done*100 is computed in long arithmetic.
                        publishProgress((int) (done * 100 / size));
                    }
                }
            } finally {
                // Both streams are closed even when a write throws, before the outer catch deletes
                // the temp file.
                out.close();
                in.close();
            }
            // A cancelled copy, or one that cannot be renamed, discards the temp file and reports
            // 2.
            if (isCancelled() || !tmp.renameTo(file)) {
                tmp.delete();
                return 2;
            }
            return 0;
        } catch (Exception e) {
            // Any I/O or URL error also deletes the partial file.
            tmp.delete();
            return 2;
        } finally {
            // Disconnects on every path, including the early return of 1.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(url, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onComplete(url, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onMessage("cancelled");
        }
    }
}
