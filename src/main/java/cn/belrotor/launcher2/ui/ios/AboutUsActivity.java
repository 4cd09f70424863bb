/*
 * Builds the about screen's list and holds the actions its rows start, which
 * AboutUsItemClickListener calls. An update check starts with checkForUpdate's confirm dialog,
 * whose OK leads to checkUpdate and a worker thread that reports through showToast or
 * updateHandler. apkUrl and verChange must be set before showUpdateDialog reads them. Both
 * handlers run on the main looper, so toasts and dialogs are shown there.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.Arrays;
import java.util.Locale;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.ioslikeui.ToastUtil;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.launcher2.ui.ios.cb.GetVersionCb;
import mobi.ralvoto.guide.support.GuideFetcher;
import mobi.ralvoto.launcher6i.R;

/**
 * About the launcher: version, update check, share, feedback, licence, guide, more apps and
 * copyright, one row each (AboutUsItemClickListener). The update check runs on a worker thread
 * (UpdateCheckRunnable); its answers come back through the handlers.
 */
public class AboutUsActivity extends AbsSettingsActivity implements View.OnClickListener {
    /**
     * Opened by the update dialog's OK; null until it is set.
     */
    String apkUrl;
    String verChange;
    /**
     * Message 2: an update exists.
     */
    Handler updateHandler;
    /**
     * Message 1: a message of the update check, arg1 its string.
     */
    Handler messageHandler;

    @Override
    protected void initViews() {
        // Both handlers use the main looper, so messages sent from the update thread are handled
        // on the main thread.
        updateHandler = new Handler(Looper.getMainLooper(), new AboutDownloadHandler(this));
        messageHandler = new Handler(Looper.getMainLooper(), new AboutUpdateHandler(this));
        setTitle(R.string.settings_about);
        String[] keys = {"update", "share", "feedback", "license", "guide", "moreApps", "copyright"};
        int[] titles = {R.string.about_update, R.string.about_share, R.string.about_feedback, R.string.about_license,
                R.string.about_guide, R.string.about_more_apps, R.string.about_copyright};
        // One slot more than keys: row 0 is the version row and keys[i] goes to row i+1, giving 8
        // rows in all.
        IosLikeListItem[] rows = new IosLikeListItem[keys.length + 1];
        rows[0] = new IosLikeListItem("version", 1, null, getString(R.string.settings_version), new GetVersionCb());
        for (int i = 0; i < keys.length; i++) {
            rows[i + 1] = new IosLikeListItem(keys[i], 1, null, getString(titles[i]), null);
        }
        IosLikeListContainer group = new IosLikeListContainer(this);
        group.setItems(Arrays.asList(rows));
        group.getListView().setOnItemClickListener(new AboutUsItemClickListener(this));
        addView(group);
    }

    void showVersionInfo() {
        ToastUtil.show(this, getString(R.string.app_name) + " " + PackageUtils.getAppVersionName(this), false);
    }

    /**
     * Asks first; the check runs on OK.
     */
    void checkForUpdate() {
        IosLikeDialogs.showAlert(this, getString(R.string.about_update_ask), getString(R.string.about_update),
                new AboutRefreshClickListener(this), new AboutEmptyClickListener(this));
    }

    void checkUpdate() {
        new Thread(new UpdateCheckRunnable(this)).start();
    }

    /**
     * The new version's changes; OK downloads it.
     */
    void showUpdateDialog() {
        // ACTION_VIEW hands apkUrl to whichever app handles that URI; cancel goes to this
        // activity's empty onClick.
        IosLikeDialogs.showAlert(this, verChange, getString(R.string.about_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            }
        }, this);
    }

    /**
     * Called from the update check's thread.
     */
    void showToast(int resId) {
        // arg1 carries the string resource id. The message is queued for messageHandler on the
        // main thread because the caller is the worker thread.
        Message.obtain(messageHandler, 1, resId, 0).sendToTarget();
    }

    void showMessage(int resId) {
        ToastUtil.show(this, getString(resId), false);
    }

    void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_text));
        startActivity(Intent.createChooser(intent, getString(R.string.about_share)));
    }

    void sendFeedback() {
        // The bare mailto: URI names no recipient; the subject is the app name followed by its
        // version name.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + PackageUtils.getAppVersionName(this)));
    }

    /**
     * The licence agreement, whose button opens its page.
     */
    void showLicense() {
        // EulaClickListener handles the dialog's button, and this activity's onClick handles
        // cancel.
        IosLikeDialogs.showAlert(this, getString(R.string.about_license_des), getString(R.string.about_license),
                new EulaClickListener(this), this);
    }

    /**
     * The query of the more apps page: client, channel and locale.
     */
    String buildQueryString() {
        // For example, a US English default locale ends the string with &locale=en_US; the ids are
        // joined as they are returned.
        return "clientID=" + GuideFetcher.getClientId(this) + "&channelID=" + GuideFetcher.getChannelId(this)
                + "&locale=" + Locale.getDefault().toString();
    }

    /**
     * Cancel of the dialogs: they close themselves.
     */
    @Override
    public void onClick(View v) {
    }
}
