/*
 * Runs one ApkDownloadTask for a single item and turns the task's events into status text on the
 * item's icon. Callers set the name and URL, then call start. Each listener event stores new text
 * and calls the callback's onTextUpdated with flag 0, and the icon reads the text back through
 * getStatusText. When the task finishes with result 0 and a downloaded path exists, the package
 * installer opens on that file.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import cn.belrotor.launcher2.service.ApkDownloadTask;
import cn.belrotor.launcher2.service.DownloadListener;

/**
 * Downloads the APK of one item and shows the progress as the item's text; when the file is
 * complete the package installer is opened for it.
 */
public class ItemIconLoader implements DownloadListener {
    private final Launcher launcher;
    private final AtomItemInfo item;
    private final IconLoadCallback callback;
    private ApkDownloadTask task;
    private String name;
    private String url;
    /**
     * Holds the item's name when the download starts, a percentage while it runs, and null after
     * it completes or a message arrives.
     */
    private String statusText;

    ItemIconLoader(Launcher launcher, AtomItemInfo item, IconLoadCallback callback) {
        this.launcher = launcher;
        this.item = item;
        this.callback = callback;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The text to show instead of the title while downloading, null when the download ended.
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * The URL must be set before this call. Every call makes a new task, and only the latest one
     * is kept for cancel.
     */
    public void start() {
        task = new ApkDownloadTask(launcher);
        task.setListener(this);
        task.execute(url);
    }

    public void cancel() {
        // Before start has run, task is null and cancel does nothing.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onStart() {
        update(name);
    }

    @Override
    public void onProgress(String url, int percent) {
        // A percent of 42 shows as "42%".
        update(percent + "%");
    }

    @Override
    public void onComplete(String url, int result) {
        // The status is cleared whatever the result, so the title comes back even when the
        // download did not succeed.
        update(null);
        String path = ApkDownloadTask.getDownloadedPath(url);
        if (result == 0 && path != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type makes the system route this view intent to the package installer.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher.startActivity(intent);
        }
    }

    @Override
    public void onMessage(String text) {
        // A message from the task ends the status text. The message's own text is not shown here.
        update(null);
    }

    private void update(String text) {
        statusText = text;
        // With no callback, the text is only stored and nobody is told.
        if (callback != null) {
            callback.onTextUpdated(item, 0);
        }
    }
}
