/*
 * Shows the available wallpapers in a gallery next to a preview image and sets the chosen one as
 * the system wallpaper. A background thread is started in onCreate with this activity, and
 * onLoaded posts a refresher to the handler. Each selection starts a WallpaperLoadTask for that
 * position after stopping any unfinished earlier task. The set button streams the selected
 * wallpaper's image into WallpaperManager.
 */
package cn.belrotor.theme.manager.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme2.IconLoader;
import cn.belrotor.theme2.LoadListener;
import cn.belrotor.theme2.WallpaperInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperChooser extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, LoadListener {
    static final String TAG = WallpaperChooser.class.getName();

    WallpaperLoadTask loadTask;
    ArrayList wallpapers;
    Bitmap previewBitmap;
    BaseAdapter adapter;
    private Gallery wallpaperGallery;
    ImageView previewImage;
    /**
     * Set once an apply starts so that further taps do nothing; cleared again in onResume.
     */
    private boolean applying;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wallpapers = new ArrayList();
        setContentView(LayoutRes.wallpaperChooser);
        WallpaperAdapter adapter = new WallpaperAdapter(this, this);
        wallpaperGallery = (Gallery) findViewById(IdRes.wallpaperGallery);
        this.adapter = adapter;
        wallpaperGallery.setAdapter(adapter);
        wallpaperGallery.setOnItemSelectedListener(this);
        // Selection callbacks wait until a fling settles, so the items passed over do not each
        // start a load task.
        wallpaperGallery.setCallbackDuringFling(false);
        findViewById(IdRes.setWallpaperButton).setOnClickListener(this);
        this.previewImage = (ImageView) findViewById(IdRes.wallpaperPreview);

        new WallpaperLoaderThread(this, "find-wallpaper").start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applying = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an unfinished task and any IconLoader work when the activity is destroyed.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        adapter = null;
        IconLoader.cancel();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Tells an unfinished earlier task to stop loading before a task for the new position
        // starts; loadTask always refers to the latest task.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelLoad();
        }
        loadTask = (WallpaperLoadTask) new WallpaperLoadTask(this).execute(Integer.valueOf(position));
    }

    private void applyWallpaper(int position) {
        // Rejects a second apply and any position outside the list, including -1 from a gallery
        // with nothing selected. If the stream is null or an IOException occurs, applying stays
        // true until the next onResume.
        if(!applying && position>=0 && position < wallpapers.size()) {
            applying = true;
            try {

                WallpaperManager wm = (WallpaperManager)
                            getSystemService(WALLPAPER_SERVICE);
                WallpaperInfo wallpaperInfo = (WallpaperInfo) wallpapers.get(position);
                PackageManager pm = this.getPackageManager();
                InputStream stream = IconLoader.openIconStream(pm, wallpaperInfo);
                if(stream != null) {
                    wm.setStream(stream);
                    // The activity reports success and closes only after the stream was passed to
                    // the wallpaper service without an exception.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch(IOException e) {
                Log.e(TAG, "Failed to set wallpaper: " + e);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onClick(View v) {
        applyWallpaper(wallpaperGallery.getSelectedItemPosition());
    }

    @Override
    public void onLoaded() {
        // Posting to the handler runs the refresher on the thread that created the activity.
        handler.post(new WallpaperRefresher(this));
    }
}
