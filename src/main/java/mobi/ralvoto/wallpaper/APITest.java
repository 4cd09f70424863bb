/*
 * Test screen for the wallpaper API client. Each of four buttons cancels the tracked fetch task
 * and starts a new one. When wallpaperSet holds a list, the options menu shows one entry per
 * wallpaper. Choosing an entry joins the base URL with the file name and starts a bitmap download.
 * The download is tracked apart from fetches, so starting a fetch does not cancel it.
 */
package mobi.ralvoto.wallpaper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ralvoto.wallpaper.remote.ApiClient;
import mobi.ralvoto.wallpaper.remote.CategoryList;
import mobi.ralvoto.wallpaper.remote.Wallpaper;
import mobi.ralvoto.wallpaper.remote.WallpaperList;

public class APITest
extends Activity
implements android.view.View.OnClickListener
{

    private EditText countInput;
    /**
     * Fetch task started by the last button press, cancelled before the next one starts.
     */
    private AsyncTask currentTask;
    /**
     * Download for a chosen wallpaper. It is kept apart from currentTask, so only a new download
     * cancels it.
     */
    AsyncTask downloadTask;
    WallpaperList wallpaperSet;
    CategoryList categorySet;
    EditText statusView;

    public APITest()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.contentLayout);
        bindViews();
    }

    private void bindViews()
    {
        // The API client is initialised before the listeners are attached, so no button can start
        // a request without it.
        ApiClient.init(getBaseContext());
        findViewById(IdResourceIds.buttonCategory).setOnClickListener(this);
        findViewById(IdResourceIds.buttonWallpaper).setOnClickListener(this);
        findViewById(IdResourceIds.buttonFile).setOnClickListener(this);
        findViewById(IdResourceIds.buttonCount).setOnClickListener(this);
        statusView = (EditText)findViewById(IdResourceIds.statusText);
        countInput = (EditText)findViewById(IdResourceIds.countText);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getMenuInflater();
        // Wallpaper entries use group 1 and ids 0 to count-1, so onOptionsItemSelected can map an
        // id back to its array slot. For example, the third wallpaper gets id 2 and the title
        // category|entryId.
        menuinflater.inflate(StyleResourceIds.styleId, menu);
        if(wallpaperSet != null)
        {
            int i = wallpaperSet.count;
            for(int j = 0; j < i; j++)
            {
                Wallpaper wallpaper = wallpaperSet.wallpapers[j];
                menu.add(1, j, 0, (new StringBuilder()).append(wallpaper.category).append("|").append(wallpaper.entryId).toString());
            }

        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        if(wallpaperSet != null)
        {
            int i = menuitem.getItemId();
            // Only ids inside 0 to count-1 are treated as wallpaper indexes; super is still called
            // for every item.
            if(i >= 0 && i < wallpaperSet.count)
            {
                Wallpaper wallpaper = wallpaperSet.wallpapers[i];
                downloadWallpaper((new StringBuilder()).append(wallpaperSet.baseURL).append(wallpaper.originalFile).toString());
            }
        }
        return super.onOptionsItemSelected(menuitem);
    }

    public void onClick(View view)
    {
        int i = view.getId();
        if(i == IdResourceIds.buttonCategory)
            startCategoryLoad();
        else
        if(i == IdResourceIds.buttonWallpaper)
            startWallpaperLoad();
        else
        if(i == IdResourceIds.buttonFile)
            startFileDownload();
        else
        if(i == IdResourceIds.buttonCount)
            startCountLoad();
    }

    /**
     * Does nothing when no fetch is tracked. Otherwise it cancels the fetch with interruption
     * allowed, resets the status text and drops both loaded lists, so a rebuilt menu no longer
     * lists the earlier wallpapers.
     */
    private void cancelCurrentTask()
    {
        if(currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
            statusView.setText("waitting...");
            wallpaperSet = null;
            categorySet = null;
        }
    }

    private void startCategoryLoad()
    {
        cancelCurrentTask();
        FetchInfoTask fetchcategorytask = new FetchInfoTask(this);
        fetchcategorytask.execute(new Void[0]);
        currentTask = fetchcategorytask;
    }

    private void startWallpaperLoad()
    {
        cancelCurrentTask();
        FetchListTask fetchwallpapertask = new FetchListTask(this);
        fetchwallpapertask.execute(new Void[0]);
        currentTask = fetchwallpapertask;
    }

    private void startFileDownload()
    {
        cancelCurrentTask();
        FetchAlbumTask fetchalbumtask = new FetchAlbumTask(this);
        fetchalbumtask.execute(new Void[0]);
        currentTask = fetchalbumtask;
    }

    private void startCountLoad()
    {
        cancelCurrentTask();
        FetchPageTask fetchpagetask = new FetchPageTask(this);
        // An empty or non-numeric entry leaves 0. The task is given that number followed by 10 and
        // 0.
        int i = 0;
        try
        {
            i = Integer.parseInt(countInput.getText().toString());
        }
        catch(NumberFormatException numberformatexception)
        {
        }
        fetchpagetask.execute(new Object[] {
            Integer.valueOf(i), Integer.valueOf(10), Integer.valueOf(0)
        });
        currentTask = fetchpagetask;
    }

    private void downloadWallpaper(String s)
    {
        // Only one download runs at a time; choosing another wallpaper cancels the previous one.
        if(downloadTask != null)
        {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(getBaseContext(), (new StringBuilder()).append("download ").append(s).toString(), 0).show();
        LoadBitmapTask loadbitmaptask = new LoadBitmapTask(this);
        loadbitmaptask.execute(new String[] {
            s
        });
        downloadTask = loadbitmaptask;
    }
}
