/*
 * Lets the user choose one of the wallpapers bundled in the app's resources and set it as the
 * system wallpaper. findWallpapers fills two parallel resource id lists before the layout and the
 * WallpaperAdapter are set up, and the gallery position indexes both lists. Each selection cancels
 * an unfinished WallpaperLoadTask and starts a new one for that position. The button streams the
 * selected full-size resource to WallpaperManager and finishes with RESULT_OK.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import mobi.ralvoto.launcher6i.R;

/**
 * The app's own wallpapers (array "wallpapers": drawable names, each with a "_small" thumbnail):
 * a gallery of thumbnails over the preview of the selected one, which the button sets.
 */
public class WallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    /**
     * Parallel to wallpaperIds: index i in both lists refers to the same wallpaper.
     */
    ArrayList<Integer> thumbnailIds;
    ArrayList<Integer> wallpaperIds;
    Bitmap currentBitmap;
    ImageView preview;
    WallpaperLoadTask loadTask;
    private Gallery gallery;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the adapter is created, so the id lists are already filled when the adapter
        // is built.
        findWallpapers();
        setContentView(R.layout.wallpaper_chooser);
        gallery = (Gallery) findViewById(R.id.wallpaper_gallery);
        gallery.setAdapter(new WallpaperAdapter(this, this));
        gallery.setOnItemSelectedListener(this);
        // With fling callbacks off, a selection, and so a load, comes only when the gallery
        // settles, not for every item it passes.
        gallery.setCallbackDuringFling(false);
        findViewById(R.id.set_wallpaper_button).setOnClickListener(this);
        preview = (ImageView) findViewById(R.id.wallpaper_preview);
    }

    private void findWallpapers() {
        thumbnailIds = new ArrayList<Integer>();
        wallpaperIds = new ArrayList<Integer>();
        Resources res = getResources();
        for (String name : res.getStringArray(R.array.wallpapers)) {
            int id = res.getIdentifier(name, "drawable", getPackageName());
            int thumb = res.getIdentifier(name + "_small", "drawable", getPackageName());
            // getIdentifier returns 0 for a missing resource, so a name is kept only when both its
            // drawable and its _small thumbnail exist; a dropped name shifts the later positions
            // down by one.
            if (id != 0 && thumb != 0) {
                wallpaperIds.add(id);
                thumbnailIds.add(thumb);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that has not finished is cancelled; a finished one has nothing left to stop.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelTask();
        }
        // The gallery position is handed to the task and indexes the same lists as the gallery.
        loadTask = (WallpaperLoadTask) new WallpaperLoadTask(this).execute(position);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onClick(View v) {
        int position = gallery.getSelectedItemPosition();
        // A negative position means nothing is selected, as with an empty list, so the button does
        // nothing.
        if (position < 0) {
            return;
        }
        try {
            WallpaperManager.getInstance(this).setStream(getResources().openRawResource(wallpaperIds.get(position)));
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            // On an IOException the activity stays open with no result set; the error is only
            // logged.
            Logger.error("LAUNCHER", "Failed to set wallpaper: " + e);
        }
    }
}
