/*
 * Fetches a list of hot wallpapers, asking ApiClient for 13, on a background thread and stores it
 * in the APITest object's wallpaperSet. The list's text, or an "error!" message for an I/O or JSON
 * failure, is returned to onPostExecute and written into statusView on the UI thread through
 * showResult. Any parameters given to execute are ignored.
 */
package mobi.ralvoto.wallpaper;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

import mobi.ralvoto.wallpaper.remote.ApiClient;
import mobi.ralvoto.wallpaper.remote.WallpaperList;

class FetchInfoTask extends AsyncTask {
    final APITest apiTest;

    FetchInfoTask( APITest test ) {
        super();
        apiTest = test;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return fetchInBackground( (Object[])params );
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult( (String)result );
    }

    /**
     * Both failure kinds are printed and folded into the returned string, so no exception leaves
     * the task.
     */
    protected String fetchInBackground(Object... params) {
        try
        {
            WallpaperList wallpaperlist = ApiClient.fetchHotWallpapers(13);
            // Set from the worker thread before returning; on failure wallpaperSet keeps whatever
            // an earlier task stored.
            apiTest.wallpaperSet = wallpaperlist;
            return wallpaperlist.toString();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            return "error!\n\r" + ioexception.toString();
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return "error!\n\r" + jsonexception.toString();
        }
    }

    protected void showResult(String s) {
        apiTest.statusView.setText(s);
    }
}
