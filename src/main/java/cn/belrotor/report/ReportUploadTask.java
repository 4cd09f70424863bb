/*
 * Runs the upload on a background thread and reports back on the main thread. The constructor
 * captures everything the request needs. doInBackground builds a form body and returns whether the
 * reply was 200. onPostExecute turns that into one handler message whose what is the type.
 */
package cn.belrotor.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a report to the report server and sends the outcome to the handler: what = type,
 * arg1 = 1 when the server answered 200, else 0.
 */
public class ReportUploadTask extends AsyncTask<String, Void, Boolean> {
    /**
     * The type is sent as a plain integer, so any int passes through, not just this value.
     */
    public static final int TYPE_CRASH = 1;

    private final String packageName;
    private final Handler handler;
    private final int type;
    private final String report;

    public ReportUploadTask(Context context, Handler handler, int type, String report) {
        // Only the package name is kept, so the task holds no reference to the Context itself.
        this.packageName = context.getPackageName();
        this.handler = handler;
        this.type = type;
        this.report = report;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Nothing to send when no crash log was left.
        if (report == null || report.length() == 0) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://launcher.example/index.php/tools/report.php").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            // The package name and report are URL-encoded so that an & or = inside them cannot
            // split the form fields; type is a number and needs no encoding.
            String body = "packName=" + URLEncoder.encode(packageName, "UTF-8") + "&type=" + type
                    + "&report=" + URLEncoder.encode(report, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any other status, a redirect included, counts as failure; the response body is never
            // read.
            boolean ok = conn.getResponseCode() == 200;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            // Any network or encoding exception ends in false, the same as a non-200 reply.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (handler != null) {
            // arg2 is always 0, and with a null handler the result is dropped.
            handler.obtainMessage(type, result ? 1 : 0, 0).sendToTarget();
        }
    }
}
