package mobi.ralvoto.download;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to fullPath + ".tmp" and reports to its controller: 2 the total size, 1 the
 * bytes so far, 3 the end with its status (200 done, 193 paused, 213 cancelled, other failed),
 * which the controller turns into the message its handler gets.
 */
class DownloadThread extends Thread {
    private final DownloadController controller;
    private final String url;
    private final String fullPath;
    private volatile int stopStatus;

    DownloadThread(DownloadController controller, Context context, String url, String fullPath) {
        this.controller = controller;
        this.url = url;
        this.fullPath = fullPath;
    }

    void cancel() {
        stopStatus = 213;
    }

    void pause() {
        stopStatus = 193;
    }

    @Override
    public void run() {
        int status;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            status = con.getResponseCode();
            if (status == 200) {
                int total = con.getContentLength();
                controller.dispatchStatus(fullPath, 2, bundle(total, 0, status));
                try (InputStream in = con.getInputStream();
                     OutputStream out = new FileOutputStream(new File(fullPath + ".tmp"))) {
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    for (int n; stopStatus == 0 && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        controller.dispatchStatus(fullPath, 1, bundle(total, done, status));
                    }
                }
                if (stopStatus != 0) {
                    status = stopStatus;
                }
            }
            con.disconnect();
        } catch (Exception e) {
            status = 400;
        }
        controller.dispatchStatus(fullPath, 3, bundle(0, 0, status));
    }

    private Bundle bundle(int total, int done, int status) {
        Bundle data = new Bundle();
        data.putString("MSG_DOWNLOAD_DATA_URL", url);
        data.putString("MSG_DOWNLOAD_DATA_FILENAME", fullPath);
        data.putInt("MSG_DOWNLOAD_DATA_KEY_DATA", total);
        data.putInt("MSG_DOWNLOAD_DATA_KEY_PROCESS", done);
        data.putInt("MSG_DOWNLOAD_DATA_KEY_STATUS", status);
        return data;
    }
}
