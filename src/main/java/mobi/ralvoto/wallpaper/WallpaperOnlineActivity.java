/*
 * Activity for browsing online wallpapers in three panels: a grid panel with recent, featured and
 * top grids, a category list, and a per-category wallpaper grid, plus a previewer. One
 * ImageLoader, with this activity as its LoaderListener, serves every view; each view is set up
 * with an id, and onListLoaded and onBitmapLoaded route results back by that id. currentPanel
 * records the panel on show, so stray bitmaps are dropped and back presses restore it. Setting a
 * wallpaper goes through startCrop, then onActivityResult, which trims transparent borders and
 * hands the image to WallpaperManager.
 */
package mobi.ralvoto.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.ralvoto.wallpaper.loader.BitmapDecoder;
import mobi.ralvoto.wallpaper.loader.CategoryItem;
import mobi.ralvoto.wallpaper.loader.DiskCache;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.loader.ImageLoader;
import mobi.ralvoto.wallpaper.loader.LoaderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallpaperOnlineActivity extends MultiLanguageBaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener , LoaderListener {

    protected ImageLoader loader;
    /**
     * Static, so one OverlayDrawer set through setCallback is shared by every instance of the
     * activity.
     */
    protected static OverlayDrawer callback = null;
    protected CategoryGridView recentGrid;
    protected CategoryGridView featuredGrid;
    protected CategoryGridView topGrid;

    private View gridTabView;
    private View listTabView;
    private View gridPanel;
    private CategoryListView categoryList;
    private CategoryGridView wallpaperGrid;

    /**
     * Panel the previewer returns to; null until showGridPanel runs at the end of onCreate, and
     * read by onBackPressed, showPreview and onBitmapLoaded.
     */
    private View currentPanel;

    ImagePreviewer previewer;
    private Button backButton;
    
    /**
     * File URI the crop activity was told to write to; onActivityResult falls back to it when the
     * result has neither an action nor an "output" extra.
     */
    private Uri outputUri;
    /**
     * Scratch buffer for decodeAndCrop's sampled rows and columns, which read at most 512 pixels
     * each.
     */
    private int[] pixelBuffer = new int[512 + 1];
    private boolean wallpaperChanged = false;

    static public void setCallback(OverlayDrawer cb){
        callback = cb;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundColor(-16777216);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        // Set before the loader is built, so the display size is in place before any loading
        // starts.
        BitmapDecoder.setTargetSize(displayWidth, displayHeight);
        
        loader = new ImageLoader(this, this);
        loader.setCurrentPage(0);
        
        setContentView(Layouts.wallpaperOnline);

        Intent intent = getIntent();
        // Passed to the previewer as-is; it is null when the intent has no such extra.
        String tag = intent.getStringExtra("online_wallpaper_tag_name");

        previewer = (ImagePreviewer)findViewById(ViewIds.previewer);
        previewer.setActivity(this);
        previewer.setTagName(tag);

        backButton = (Button)findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new FinishOnClickListener(this));
        
        gridTabView = findViewById(ViewIds.gridTab);
        listTabView = findViewById(ViewIds.listTab);
        gridTabView.setOnClickListener(this);
        listTabView.setOnClickListener(this);

        gridPanel = findViewById(ViewIds.gridPanel);
        recentGrid = (CategoryGridView)findViewById(ViewIds.recentGrid);
        featuredGrid = (CategoryGridView)findViewById(ViewIds.featuredGrid);
        topGrid = (CategoryGridView)findViewById(ViewIds.topGrid);

        categoryList = (CategoryListView)findViewById(ViewIds.categoryList);
        wallpaperGrid = (CategoryGridView)findViewById(ViewIds.wallpaperGrid);
        // Only the per-category grid is made scrollable.
        wallpaperGrid.setScrollable(true);

        categoryList.setOnItemClickListener(this);
        
        // These ids are the cases handled in onListLoaded and onBitmapLoaded; the wallpaper grid's
        // -1 is replaced by loadCategory once a category is chosen.
        recentGrid.setup(loader, -100);
        featuredGrid.setup(loader, -200);
        topGrid.setup(loader, -400);
        categoryList.setup(loader, -300);
        wallpaperGrid.setup(loader, -1);

        showGridPanel();
    }
    
    private void refreshGrids() {
        // Locks the activity so clearing the three grids and queueing both loads form one step
        // against other code locking this activity.
        synchronized (this) {
            recentGrid.clearWallpapers();
            featuredGrid.clearWallpapers();
            topGrid.clearWallpapers();
            
            int count = 12;
            // Both loads ask for 12 items; the lists arrive later through onListLoaded.
            loader.loadCurrentPage(count);
            loader.loadFavoritePage(count);
        }
    }

    private void loadCategories() {
        loader.loadCategories();
    }

    private void loadCategory(int categoryId) {
        // Clearing and retagging the grid before the load means results arrive into an empty grid
        // that already carries the new category id.
        wallpaperGrid.clearWallpapers();
        wallpaperGrid.setCategoryId(categoryId);
        loader.loadCategoryPages(categoryId);
    }
    
    private void selectTab(View button) {
        // Any view other than gridTabView selects the list tab, so exactly one tab is marked
        // selected.
        if (button == gridTabView) {
            gridTabView.setSelected(true);
            listTabView.setSelected(false);
        } else {
            gridTabView.setSelected(false);
            listTabView.setSelected(true);
        }
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        // Only CategoryItem rows open a wallpaper grid; clicks on other item types do nothing.
        if (o instanceof CategoryItem) {
            CategoryItem category = (CategoryItem)o;
            showWallpaperGrid(category.categoryId);
            hideListPanel();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tabs are matched by view id, and clicks from any other view are ignored.
        if (id == ViewIds.gridTab) {
            showGridPanel();
            hideListPanel();
            hideWallpaperGrid();
        } else if (id == ViewIds.listTab) {
            showListPanel();
            hideWallpaperGrid();
            hideGridPanel();
        }
    }
    
    private void showGridPanel() {
        // The visibility check keeps a second click on the active tab from clearing and reloading
        // the grids.
        if (gridPanel.getVisibility() != View.VISIBLE) {
            selectTab(gridTabView);
            gridPanel.setVisibility(View.VISIBLE);
            currentPanel = gridPanel;
            refreshGrids();
        }
    }
    
    private void hideGridPanel() {
        if (gridPanel.getVisibility() != View.GONE) {
            gridPanel.setVisibility(View.GONE);
        }
    }

    private void showListPanel() {
        if (categoryList.getVisibility() != View.VISIBLE) {
            selectTab(listTabView);
            categoryList.setVisibility(View.VISIBLE);
            currentPanel = categoryList;
            loadCategories();
        }
    }
    
    private void hideListPanel() {
        if (categoryList.getVisibility() != View.GONE) {
            categoryList.setVisibility(View.GONE);
        }
    }

    private void showWallpaperGrid(int categoryId) {
        // If the wallpaper grid is already visible, the new category is not loaded; callers hide
        // it first.
        if (wallpaperGrid.getVisibility() != View.VISIBLE) {
            wallpaperGrid.setVisibility(View.VISIBLE);
            selectTab(listTabView);
            currentPanel = wallpaperGrid;
            loadCategory(categoryId);
        }
    }
    
    /**
     * Restores the wallpaper grid after a preview without a new load; instead it calls
     * onBitmapLoaded with position 0 and a null bitmap.
     */
    private void showWallpaperGridDefault(int categoryId) {
        if (wallpaperGrid.getVisibility() != View.VISIBLE) {
            wallpaperGrid.setVisibility(View.VISIBLE);
            selectTab(listTabView);
            currentPanel = wallpaperGrid;
            wallpaperGrid.onBitmapLoaded(0, null);
        }
    }

    private void hideWallpaperGrid() {
        if (wallpaperGrid.getVisibility() != View.GONE) {
            wallpaperGrid.setVisibility(View.GONE);
        }
    }

    void showPreview(int categoryId, int position, ImageItem wallpaper) {
        // currentPanel is hidden but kept, so onBackPressed can bring the same panel back; a
        // second call while previewing does nothing.
        if (previewer.getVisibility() != View.VISIBLE) {
            previewer.setInfo(loader, categoryId, position, wallpaper);
            previewer.setVisibility(View.VISIBLE);
            currentPanel.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onPause() {
        // Pending loads are cancelled before the activity pauses, so results stop coming while it
        // is not in front.
        loader.cancelAll();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When toggleInfoPanel returns true, the panel saved in currentPanel is shown again; grid
        // panel and category list reload through their show methods, the wallpaper grid does not.
        if (previewer.toggleInfoPanel()) {

            int panelId = currentPanel.getId();
            if (panelId == ViewIds.gridPanel) {
                showGridPanel();
            } else if (panelId == ViewIds.categoryList) {
                showListPanel();
            } else if (panelId == ViewIds.wallpaperGrid) {
                showWallpaperGridDefault(wallpaperGrid.getCategoryId());
            }
        } else {
            int panelId = currentPanel.getId();
            // Otherwise back leaves the activity from a top-level panel, while from the wallpaper
            // grid it returns to the category list.
            if (panelId == ViewIds.gridPanel || panelId == ViewIds.categoryList) {
                super.onBackPressed();
            } else if (panelId == ViewIds.wallpaperGrid) {
                showListPanel();
                hideWallpaperGrid();
            }
        }
    }

    private void showErrorDialog() {
        // The dialog's button finishes the activity through CancelOnClickListener.
        DialogHelper.showDialog(this, StringRes.networkErrorTitle, StringRes.networkErrorMessage, new CancelOnClickListener(this));
    }

    @Override
    public void onListLoaded(int categoryId, ArrayList wallpapers) {
        
        // Any id other than the three fixed grid ids, including real category ids, is taken as a
        // list for the wallpaper grid.
        switch (categoryId) {
            case -200:
                featuredGrid.setWallpapers(wallpapers);
                break;
            case -100:
                recentGrid.setWallpapers(wallpapers);
                
                // Only an empty recent list is treated as a network failure and raises the error
                // dialog.
                if (wallpapers.size() <= 0) {
                    showErrorDialog();
                }
                break;
            case -400:
                // The top list's label and header stay hidden until its first list arrives.
                findViewById(ViewIds.topListLabel).setVisibility(View.VISIBLE);
                findViewById(ViewIds.topListHeader).setVisibility(View.VISIBLE);
                topGrid.setWallpapers(wallpapers);
                break;
            default:
                wallpaperGrid.setWallpapers(wallpapers);
                break;
        }
    }

    @Override
    public void onCategoriesLoaded(ArrayList categories) {
        categoryList.setWallpapers(categories);
    }
    
    @Override
    public void onBitmapLoaded(int categoryId, int position, Bitmap icon) {
        
        // A bitmap reaches a view only while that view's panel is current; for any other panel it
        // is dropped.
        switch (categoryId) {
            case -200:
                if (currentPanel == gridPanel)
                    featuredGrid.onBitmapLoaded(position, icon);
                    break;
            case -100:
                if (currentPanel == gridPanel) {
                    recentGrid.onBitmapLoaded(position, icon);
                }
                break;
            case -400:
                if (currentPanel == gridPanel) {
                    topGrid.onBitmapLoaded(position, icon);
                }
                break;
            case -300:
                if (currentPanel == categoryList) {
                    categoryList.onBitmapLoaded(position, icon);
                }
                break;
            default:
                if (currentPanel == wallpaperGrid) {
                    wallpaperGrid.onBitmapLoaded(position, icon);
                }
                break;
        }
    }
    
    @Override
    public void onBitmapUpdated(int categoryId, int position, Bitmap icon) {
        // Posting defers the previewer update to the previewer's UI thread, so this callback can
        // be made from a loader thread.
        previewer.post(new BitmapPostRunnable(this, categoryId, position, icon));
    }
    
    @Override
    public void onLoadCompleted(int progress) {
        // Progress is forwarded only while the previewer is visible; otherwise it is dropped.
        if (previewer.getVisibility() == View.VISIBLE) {
            previewer.setDownloadProgress(progress);
        }
    }

    /**
     * Decodes the crop result and trims symmetric transparent borders. Rows at quarter heights
     * give the smallest opaque column (left), columns at quarter widths give the smallest opaque
     * row (top), each reading at most 512 pixels. Example: w = 1000, h = 800 samples rows 200,
     * 400, 600 and columns 250, 500, 750; left = 20, top = 0 crops to x 20, width 960, full
     * height. Returns null if decoding fails.
     */
    private Bitmap decodeAndCrop(FileInputStream f) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(f);
        } catch (OutOfMemoryError ex) {
            // Running out of memory leaves bmp null, so the caller falls back to streaming the
            // file to WallpaperManager.
            System.gc();
            ex.printStackTrace();
        }
        
        if (bmp == null)
            return null;
        
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        
        // column
        int left = w;
        int maxTest = 512;
        int column = (w < maxTest) ? w : maxTest;
        for (int y = h >> 2; y < h; y += h >> 2) {
            Arrays.fill(pixelBuffer, 0);
            bmp.getPixels(pixelBuffer, 0, w, 0, y, column, 1);
            for (int i = 0; i < column; i++) {
                // Alpha is the top byte of each ARGB pixel; any nonzero value counts as the
                // border's end.
                int alpha = 255 & (pixelBuffer[i] >> 24);
                if (alpha > 0) {
                    left = (left < i) ? left : i;
                    break;
                }
            }
        }
        // row
        int top = h;
        int row = (h < maxTest) ? h : maxTest;
        for (int x = w >> 2; x < w; x += w >> 2) {
            Arrays.fill(pixelBuffer, 0);
            bmp.getPixels(pixelBuffer, 0, 1, x, 0, 1, row);
            for (int i = 0; i < row; i++) {
                int alpha = 255 & (pixelBuffer[i] >> 24);
                if (alpha > 0) {
                    top = (top < i) ? top : i;
                    break;
                }
            }
        }
        
        // Borders of 10 pixels or fewer on both axes are left uncropped.
        if (left > 10 || top > 10) {
            bmp = Bitmap.createBitmap(bmp, left, top, w - (left << 1), h - (top << 1));
        }
        return bmp;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in startCrop.
        if (1 == requestCode) {
            int responseId = StringRes.setWallpaperFailed;

            if (resultCode == Activity.RESULT_OK) {
                WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
                // The result is used only when its action is a file URI string or it carries
                // extras.
                if (data != null && ((data.getAction() != null && data.getAction().startsWith("file://")) 
                        || data.getExtras() != null)) {
                    try {
                        // Path source in order: the action, then the "output" extra, then
                        // outputUri.
                        String action = (data.getAction() != null) ? data.getAction() : ((data.getExtras().getParcelable("output") != null) ? data.getExtras().getParcelable("output").toString() : outputUri.toString());
                        String path = action.substring("file://".length(), action.length());
                        FileInputStream f = new FileInputStream(path);
                        
                        Bitmap bmp = decodeAndCrop(f);
                        if (bmp == null) {
                            f.close();
                            // The first stream was consumed by decoding, so the file is reopened
                            // before being handed to WallpaperManager.
                            f = new FileInputStream(path);
                            wm.setStream(f);
                        } else {
                            wm.setBitmap(bmp);
                            System.gc();
                        }
                        
                        notifyWallpaperChanged(true);
                        responseId = StringRes.setWallpaperSucceeded;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    responseId = StringRes.setWallpaperFailed;
                }
            }
            // A toast is shown for every result of request 1, including a cancelled crop.
            Toast.makeText(this, responseId, Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false when no activity handles the crop intent or when the only handlers are the two
     * excluded packages. Otherwise it writes the input image to wallpaper-online.png, fills in the
     * crop extras and starts the crop for result 1, returning true only if that start succeeds.
     */
    protected boolean startCrop(String url, Bitmap wallpaper, int proposedWidth, int proposedHeight) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        
        if (list == null || list.size() == 0)
            return false;

        // With one handler, either excluded package alone blocks the crop; with two, both must be
        // excluded packages.
        if (list.size() == 1) {
            ResolveInfo info = list.get(0);
            if ("com.sonyericsson.photoeditor".equals(info.activityInfo.applicationInfo.packageName)) {
                return false;   // No sony
            } else if ("com.alensw.PicFolder".equals(info.activityInfo.applicationInfo.packageName)) {
                return false;
            }
            
        } else if (list.size() == 2) {
            int sony_qty = 0;
            for (ResolveInfo info : list) {
                if ("com.sonyericsson.photoeditor".equals(info.activityInfo.applicationInfo.packageName)) {
                    sony_qty++; // No sony
                }
                if ("com.alensw.PicFolder".equals(info.activityInfo.applicationInfo.packageName)) {
                    sony_qty++;
                }
            }
            if (sony_qty == 2)
                return false;   // No sony
        }
        
        try {
            String tmpPath = null;
            FileOutputStream fStream = null;
            // External storage is used when mounted; otherwise the file goes to the app's private
            // files directory.
            boolean hasSDcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            File destFile = null;
            if (hasSDcard) {
                tmpPath = Environment.getExternalStorageDirectory().getCanonicalPath();
                new File(tmpPath).mkdirs();
                destFile = new File(tmpPath, "wallpaper-online.png");
                fStream = new FileOutputStream(destFile, false);
            } else {
                String fileName = "wallpaper-online.png";
                // World-readable and writable so the crop activity in another process can read the
                // input and write the output.
                fStream = openFileOutput(fileName, MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE);
                destFile = getFileStreamPath(fileName);
            }

            if (fStream != null) {
                Bitmap bitmap = wallpaper;
                // A cached file for the URL is used directly as crop input; only without one is
                // the bitmap compressed into destFile.
                File file = DiskCache.getCachedFile(getBaseContext(), url);
                if (file == null) {
                    // PNG is lossless, so the quality value of 75 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, fStream);
                    file = destFile;
                }
                fStream.close();
                Uri input = Uri.fromFile(file);
                intent.setDataAndType(input, "image/*");

                // Output size and aspect ratio both come from the proposed size, so the crop box
                // keeps that ratio.
                intent.putExtra("outputX", proposedWidth);
                intent.putExtra("outputY", proposedHeight);
                intent.putExtra("aspectX", proposedWidth);
                intent.putExtra("aspectY", proposedHeight);
                intent.putExtra("crop", true);
                intent.putExtra("scale", true);
                // The cropped image is written to the output URI rather than returned in the
                // intent, and onActivityResult reads it from that file.
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true);
                // Saved so onActivityResult can find the file when the result gives no path.
                outputUri = Uri.fromFile(destFile);
                intent.putExtra("output", outputUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
                try {
                    startActivityForResult(intent, 1);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Records the flag and sends the "wallpaper_changed" broadcast only when it is true.
     */
    public void notifyWallpaperChanged(boolean changed) {
        wallpaperChanged = changed;
        if (wallpaperChanged == true) {
            Intent intent = new Intent();
            intent.setAction("wallpaper_changed");
            sendBroadcast(intent);
        }
    }

}
