/*
 * Scans theme packages on a background thread and reports them to a Handler as AppInfo messages.
 * The handler receives what 4 before the scan and what 1 for each theme, with arg1 and arg2 set to
 * 1. It receives what 5 when the task finishes or is cancelled. ThemeScanner calls back into
 * onResult, which converts each ThemeInfo and publishes it, so onProgressUpdate forwards it on the
 * UI thread.
 */
package cn.belrotor.theme.manager.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.theme.manager.StringRes;
import cn.belrotor.theme.manager.appinfo.AppUtils;
import cn.belrotor.theme2.ThemeInfo;
import cn.belrotor.theme2.ThemeLoadListener;
import cn.belrotor.theme2.ThemeScanner;

import java.lang.ref.SoftReference;

class ThemeLoadTask extends AsyncTask<Uri, AppInfo, Integer> implements
        ThemeLoadListener {

    private Handler handler;
    private Context context;

    /**
     * Uses handler without a null check, so the task must be built with a non-null handler.
     */
    @Override
    protected void onPreExecute() {
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Passes this task as the listener, so scan results return through onResult; the URIs are
     * ignored and 100 is always returned.
     */
    protected Integer scanThemes(Uri... uris) {
        ThemeScanner.notifyThemes(context, true, this);
        return 100;
    }

    /**
     * A negative result shows a centered load-failed toast. The finish message 5 is sent in every
     * case.
     */
    protected void showResult(Integer result) {
        if (result < 0) {
            String str = context.getResources().getString(StringRes.loadFailed);
            Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    /**
     * Only the first AppInfo of a progress batch is forwarded.
     */
    protected void publishTheme(AppInfo... appInfo) {
        AppInfo info = null;
        if (appInfo != null) {
            info = appInfo[0];
        }
        if (info != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            msg.arg1 = 1;
            msg.arg2 = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected Integer doInBackground(Uri... uris) {
        return scanThemes(uris);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        showResult(integer);
    }

    @Override
    protected void onProgressUpdate(AppInfo... values) {
        publishTheme(values);
    }

    @Override
    protected void onCancelled() {
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    public ThemeLoadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onProgress(int prog) {

    }

    /**
     * A non-ThemeInfo object is rejected by the failed cast. packagePattern becomes the package
     * name, and the ThemeInfo's packageName is stored as the description.
     */
    @Override
    public void onResult(Object object) {
        ThemeInfo info = null;
        try {
            info = (ThemeInfo) object;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (handler == null || info == null) return;

        AppInfo oInfo = new AppInfo();
        oInfo.packageName = info.packagePattern;
        oInfo.label = info.themeName;
        oInfo.author = info.author;
        oInfo.description = info.packageName;
        oInfo.createdTime = ThemeHelper.getThemeModifiedTime(context,
                info.packagePattern);
        oInfo.size = ThemeHelper.getThemeSize(context,
                info.packagePattern);
        // An installed theme takes its version text and code from the host package rather than
        // from its own package.
        if (ThemeHelper.isInstalledTheme(context, info.packagePattern)) {
            oInfo.version = ThemeHelper.getInstalledThemeName(context);
            oInfo.versionCode = ThemeHelper.getLauncherVersion(context);
        } else {
            oInfo.version = info.version;
            oInfo.versionCode = AppUtils.getVersionCode(context, info.packagePattern);
        }
        oInfo.setPreviewMode(info.previewIndex);
        Bitmap bitmap = info.preview;
        // A soft reference lets the preview bitmap be reclaimed under memory pressure.
        oInfo.iconRef = new SoftReference<Bitmap>(bitmap);
        oInfo.iconUri = ThemeHelper.getIconUri(oInfo);
        // recycle is called only after every field, the preview reference included, has been
        // copied out.
        info.recycle();
        publishProgress(oInfo);
    }
}
