/*
 * Lets the user pick a theme from a gallery and apply it. init starts two background threads, one
 * for themes and one for previews, and passes this activity to both. The package-level methods
 * refreshUi, scheduleThemeLoad and notifyPreviewChanged turn calls into runnables posted to the UI
 * handler. The apply button saves the chosen theme and, when the caller passed a restart intent,
 * schedules the host to restart and ends the process; release on destroy cancels loading and drops
 * the shared state.
 */
package cn.belrotor.theme.manager.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.ThemeEntry;
import cn.belrotor.theme2.ThemeLoader;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectActivity extends Activity implements View.OnClickListener {
    static final String TAG = ThemeSelectActivity.class.getName();

    /**
     * Created with the activity, so it posts to the thread that built it, which for an activity is
     * the UI thread.
     */
    Handler handler = new Handler();
    List themes;
    ReflectionGalleryAdapter themeAdapter;
    ThemePreviewGalleryAdapter previewAdapter;
    Gallery themeGallery;
    Gallery previewGallery;
    PackageManager packageManager;
    Thread collectThread;
    ThemeEntry currentTheme;
    /**
     * Number of delayed theme loads scheduled through scheduleThemeLoad; init and release set it
     * back to 0.
     */
    int pendingCount;
    /**
     * True from init until release.
     */
    boolean running;
    int selectionIndex = 0;
    int lastSelectionIndex = 0;
    String themeKey;
    /**
     * Read from the caller's "host" extra; when it is null, applying only saves the theme and
     * finishes.
     */
    PendingIntent restartIntent;
    boolean finishing = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.themeSelect);
        // A cached theme key takes precedence; the stored setting is read only when nothing is
        // cached.
        themeKey = ThemeSettings.getCachedTheme();
        if(themeKey == null) {
            themeKey = ThemeSettings.getCurrentTheme(this);
        }
        init();
        restartIntent = getIntent().getParcelableExtra("host");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    private void init() {
        running = true;
        pendingCount = 0;
        packageManager = getPackageManager();
        themes = new ArrayList();

        themeAdapter = new ReflectionGalleryAdapter(this, themes);
        ThemeSelectListener l = new ThemeSelectListener(this);
        collectThread = new ThemeLoaderThread(this, "collect-theme", l);
        Gallery themeGallery = (Gallery) findViewById(IdRes.themeGallery);
        themeGallery.setAdapter(themeAdapter);
        themeGallery.setOnItemSelectedListener(new ThemeSelectItemListener(this));
        this.themeGallery = themeGallery;
        previewAdapter = new ThemePreviewGalleryAdapter(this);
        Gallery previewGallery = (Gallery) findViewById(IdRes.previewGallery);
        previewGallery.setAdapter(previewAdapter);
        this.previewGallery = previewGallery;
        View applyButton = findViewById(IdRes.applyButton);
        applyButton.setOnClickListener(this);

        collectThread.start();
        new PreviewPollThread(this, "preview-loader").start();
    }

    final void refreshUi() {
        handler.post(new ThemeSelectRefresher(this));
    }

    /**
     * Counts the request, then runs the update on the UI thread after a 500 ms delay.
     */
    final void scheduleThemeLoad(ThemeEntry apk) {
        pendingCount++;
        handler.postDelayed(new ThemeSelectUpdater(this, apk), 500);
    }

    final void notifyPreviewChanged() {
        handler.post(new ThemeListRefresher(this));
    }

    /**
     * Marks the activity as stopped, cancels loading through ThemeLoader, and drops the list, the
     * adapters and the thread reference.
     */
    private void release() {
        running = false;
        ThemeLoader.cancelLoad();
        currentTheme = null;
        pendingCount = 0;
        this.themes = null;
        themeAdapter = null;
        collectThread = null;
        previewAdapter = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.applyButton) {
            // finishing lets repeated taps apply the theme only once.
            if(!finishing) {
                finishing = true;
                if(currentTheme != null) {
                    ThemeSettings.saveTheme(this, currentTheme.getName(), currentTheme.getIndex());
                }
                if(restartIntent != null) {
                    new ApplyThemeThread(this, "toast").start();
                    // Blocks the UI thread for one second after starting the toast thread and
                    // before the process is ended.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error : ", e);
                    }
                    restartApp();
                }
                // Reached only when there is no restart intent, since restartApp ends the process.
                this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back Button
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets a wall-clock alarm 100 ms ahead that fires the restart intent, then kills this process;
     * the alarm is held by the system and still fires afterwards.
     */
    void restartApp() {
        // Schedule the host to start again shortly, then kill this process.
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
