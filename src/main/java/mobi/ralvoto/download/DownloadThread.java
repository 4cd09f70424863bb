/*
 * Runs one HTTP download on its own thread while other threads may call pause or cancel through
 * the volatile stopStatus, which the copy loop checks before each read. run opens the connection
 * with redirects off, resumes from the temp file's length and streams into that file. It always
 * ends with one status-3 message, whatever happened. Every message's Bundle carries the URL and
 * target path from data().
 */
package mobi.ralvoto.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL into fullPath + ".tmp" for DownloadController, going on from a paused download's
 * bytes with a Range request. It reports to the controller: 2 the total size, 1 the bytes so far,
 * and 3 the end with a status: 200 done, 193 paused, 213 failed or cancelled, 210 moved to the URL
 * given.
 */
class DownloadThread extends Thread {

    private final DownloadController controller;
    private final Context context;
    private final String url;
    private final String fullPath;
    /** 0 while running, else the status to end with: 193 paused, 213 cancelled. */
    private volatile int stopStatus = 0;

    DownloadThread(DownloadController controller, Context context, String url, String fullPath) {
        this.controller = controller;
        this.context = context;
        this.url = url;
        this.fullPath = fullPath;
    }

    void cancel() {
        // Takes effect at the next loop check; a read already blocking finishes first.
        stopStatus = 213;
    }

    void pause() {
        stopStatus = 193;
    }

    @Override
    public void run() {
        File tmp = new File(fullPath + ".tmp");
        Bundle end = data();
        // 213 is the default, so no network, a 3xx without Location, any other response code or an
        // IOException all end as failed.
        int status = 213;
        try {
            if (DownloadUtils.isNetworkConnected(context)) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are not followed here; status 210 hands the new URL back to the
                // controller instead.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                long done = tmp.length();
                if (done > 0) {
                    // For example, a 4000-byte temp file sends "bytes=4000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code / 100 == 3 && location != null) {
                    status = 210;
                    // A relative Location is resolved against the connection's URL.
                    end.putString("MSG_DOWNLOAD_DATA_URL", new URL(conn.getURL(), location).toString());
                } else if (code == 200 || code == 206) {
                    // A 200 means the server ignored the range, so counting restarts at 0 and the
                    // file is overwritten below.
                    done = code == 206 ? done : 0;
                    Bundle size = data();
                    // The total is the resumed bytes plus the remaining length, for example 4000 +
                    // 6000 = 10000.
                    size.putInt("MSG_DOWNLOAD_DATA_KEY_DATA", (int) (done + conn.getContentLength()));
                    controller.dispatchStatus(fullPath, 2, size);
                    InputStream in = conn.getInputStream();
                    // Appends only when resuming, so a fresh 200 response overwrites any old temp
                    // content.
                    OutputStream out = new FileOutputStream(tmp, done > 0);
                    byte[] buffer = new byte[8192];
                    int read;
                    while (stopStatus == 0 && (read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        Bundle progress = data();
                        progress.putInt("MSG_DOWNLOAD_DATA_KEY_PROCESS", (int) done);
                        // One progress message per chunk, so at most 8192 bytes apart.
                        controller.dispatchStatus(fullPath, 1, progress);
                    }
                    out.close();
                    in.close();
                    // A pause or cancel outranks a normal end; the temp file is not deleted, so a
                    // paused download can resume from it.
                    status = stopStatus != 0 ? stopStatus : 200;
                }
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e("DownloadThread", url + ": " + e);
        }
        end.putInt("MSG_DOWNLOAD_DATA_KEY_STATUS", status);
        // Sent after an IOException too, so the controller always hears the end.
        controller.dispatchStatus(fullPath, 3, end);
    }

    private Bundle data() {
        Bundle data = new Bundle();
        data.putString("MSG_DOWNLOAD_DATA_URL", url);
        data.putString("MSG_DOWNLOAD_DATA_FILENAME", fullPath);
        return data;
    }
}
