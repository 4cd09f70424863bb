/*
 * Tracks running DownloadThreads by target path and relays their status reports to the Handler
 * supplied for that path. startDownload stores the handler and starts one thread per path, and
 * threads report back through dispatchStatus. A final report (type 3) removes the path's entries,
 * renames or deletes the .tmp file, and turns the status into a message code for the caller. Each
 * map is guarded by its own lock, and when both are held, downloadTasks is taken first. A
 * controller built with a null context does nothing, and its maps stay null.
 */
package mobi.ralvoto.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

public class DownloadController {

    String tag = "ApkDownloadController";
    HashMap downloadTasks = null;
    HashMap handlers = null;
    Context context = null;

    public DownloadController(Context context) {
        if (context != null) {
            this.context = context;
            downloadTasks = new HashMap();
            handlers = new HashMap();
        }
    }

    public void startDownload(String url, String fullPath, Handler handler) {

        if (context == null) {
            return;
        }

        File f = new File(fullPath);
        File folder = f.getParentFile();
        // mkdir creates only one level, so the parent's own parent must already exist.
        if (!folder.exists()) {
            folder.mkdir();
        }

        synchronized (downloadTasks) {
            // A second request for a path still downloading is ignored, so its handler is not
            // replaced either.
            if (downloadTasks.get(fullPath) != null) {
                return;
            }
            // the handler is in place before the thread can report, even a failure at once
            synchronized (handlers) {
                handlers.put(fullPath, handler);
            }
            DownloadThread task = new DownloadThread(this, this.context, url, fullPath);
            task.start();
            // Started before it is stored, but the lock is still held: a thread that finishes at
            // once blocks in removeTask until this put is done, and the entry is then removed.
            downloadTasks.put(fullPath, task);
        }
    }

    public void cancelDownload(String fullPath) {

        if (context == null) {
            return;
        }

        synchronized (downloadTasks) {
            DownloadThread task = (DownloadThread) downloadTasks.get(fullPath);
            if (task != null) {
                // Cancel and pause only signal the thread; the entry stays in the map until
                // dispatchStatus gets a type 3 report for this path.
                task.cancel();
            }
        }

    }

    public void pauseDownload(String fullPath) {

        if (context == null) {
            return;
        }

        synchronized (downloadTasks) {
            DownloadThread task = (DownloadThread) downloadTasks.get(fullPath);
            if (task != null) {
                task.pause();
            }
        }
    }

    public boolean installApk(String name) {

        if (context == null) {
            return false;
        }

        boolean result = false;
        File apkFile = new File(name);
        // Returns false and starts nothing when the file is missing.
        if (apkFile.exists()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse("file://" + name), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            result = true;
        }

        return result;
    }

    public void openMarket(String marketUrl) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // NEW_TASK is set on both intents because the context is not required to be an Activity.
        Intent chooser = Intent.createChooser(intent, "Select market");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    void dispatchStatus(String fullPath, int type, Bundle data) {

        Handler h = null;
        // Read before removeTask runs, so the final message still reaches the caller's handler.
        synchronized (handlers) {
            h = (Handler) handlers.get(fullPath);
        }

        // type 3 ends the download; its status decides the message sent on
        if (type == 3) {

            removeTask(fullPath);

            int status = data.getInt("MSG_DOWNLOAD_DATA_KEY_STATUS");
            // Final status to message code: 193 gives 4; 200 and 214 rename the .tmp file to
            // fullPath and keep 3; 213 deletes the .tmp file and gives 6; 210 restarts at the
            // redirect URL or gives 7; 211 gives 8; 212 gives 9; anything else gives 7.
            switch (status) {
                case 193: {
                    type = 4;
                    break;
                }
                case 200:
                case 214: {
                    File oldName = new File(fullPath + ".tmp");
                    File newName = new File(fullPath);
                    if (oldName != null && oldName.exists()) {
                        if (!oldName.renameTo(newName)) {
                        }
                    }
                    break;
                }
                case 213: {
                    File del = new File(fullPath + ".tmp");
                    if (del != null && del.exists()) {
                        del.delete();
                    }
                    type = 6;
                    break;
                }
                case 210: {

                    // follow the new location
                    String redirectUrl = data.getString("MSG_DOWNLOAD_DATA_URL");
                    if (redirectUrl != null) {
                        // The entries were removed just above, so startDownload accepts the same
                        // path again with the same handler, and no message is sent for this
                        // report.
                        startDownload(redirectUrl, fullPath, h);
                        return;
                    } else {
                        type = 7;
                    }
                    break;
                }
                case 211: {
                    type = 8;
                    break;
                }
                case 212: {
                    type = 9;
                    break;
                }
                default:
                    type = 7;
                    break;
            }

        }

        if (h != null) {
            Message m = h.obtainMessage();
            m.what = type;
            m.setData(data);
            h.sendMessage(m);
        }

    }

    private void removeTask(String fullPath) {

        synchronized (handlers) {
            handlers.remove(fullPath);
        }
        synchronized (downloadTasks) {
            downloadTasks.remove(fullPath);
        }
    }

}
