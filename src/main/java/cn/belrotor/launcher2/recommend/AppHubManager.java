/*
 * Starts license checks for a product and turns their outcomes into delayed messages on the
 * Launcher's handler. By default the outcomes go through a shared AppHubListener. The handler
 * comes from the application's current Launcher, read when the manager is built and again on each
 * removeFlag call. While no handler is bound, both send methods do nothing. getInstance keeps one
 * instance, built on the application context, and removeFlag reads back the flag the listener
 * writes.
 */
package cn.belrotor.launcher2.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.LauncherUtils;
import mobi.ralvoto.dialog.LicenseCheckTask;
import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.verify.strategy.VerifyCallback;

public class AppHubManager {

    public AppHubManager(Context context) {
        this.context = context;
        bindHandler();
    }

    private void bindHandler() {
        Launcher launcher = ((LauncherApplication) context.getApplicationContext()).getLauncher();
        if (launcher != null) {
            handler = launcher.getHandler();
        }
    }

    private static AppHubManager instance;

    /**
     * Builds the instance on the first call only; later calls ignore their context argument and
     * return that same instance.
     */
    public static AppHubManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppHubManager(LauncherUtils.getAppContext(context));
        }
        return instance;
    }

    /**
     * The flag is read right after the thread starts, without waiting for it, so the value
     * returned is whatever was stored at that moment.
     */
    public Boolean removeFlag(final String productId) {
        // the answer goes to the launcher that asks, which may be a new one
        bindHandler();
        new Thread(new RemoveFlagTask(this, productId)).start();
        return AlarmPrefs.getFlag(context, "remove_apphub_flag", false);
    }

    /**
     * 下载
     *
     * @param listener
     * @param productId
     */
    public void download(VerifyCallback listener, String productId) {
        startDownload(listener, productId);
    }

    /**
     * 安装
     *
     * @param productId
     */
    public static void install(Context context, String productId) {
        RatingUtil.openUrl(context, productId);
    }

    private Message pendingMessage = null;
    LicenseCheckTask downloader = null;
    private Handler handler = null;
    final Context context;

    private final VerifyCallback callback = new AppHubListener(this);

    /**
     * Each call replaces downloader with a new task. A null listener sends the results to the
     * shared AppHubListener.
     */
    final void startDownload(VerifyCallback listener, String productId) {
        downloader = new LicenseCheckTask(context);
        downloader.setLicenseKey(context.getPackageName());
        downloader.setProductId(productId);
        downloader.setTimeout(30000);
        if (listener != null) {
            downloader.setListener(listener);
        } else {
            downloader.setListener(callback);
        }
        downloader.startCheck();
    }

    /**
     * Posts message what after 2 seconds. pendingMessage holds the last message posted by either
     * send method.
     */
    void sendShortDelayed(int what) {
        if (handler != null) {
            pendingMessage = Message.obtain(handler, what);
            handler.sendMessageDelayed(pendingMessage, 2 * 1000);
        }
    }

    /**
     * Same as sendShortDelayed, but the delay is 20 seconds.
     */
    final void sendLongDelayed(int what) {
        if (handler != null) {
            pendingMessage = Message.obtain(handler, what);
            handler.sendMessageDelayed(pendingMessage, 20 * 1000);
        }
    }
}
