/*
 * Downloads one image on a background thread and, if it decodes, sets it as the background of the
 * APITest object's statusView. decodeUrl opens only the first URL given through ApiClient, decodes
 * it with BitmapFactory and closes the stream; an I/O failure yields null. applyBackground runs on
 * the UI thread and clears apiTest.downloadTask whether or not a bitmap arrived.
 */
package mobi.ralvoto.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import mobi.ralvoto.wallpaper.remote.ApiClient;

class LoadBitmapTask extends AsyncTask {
    final APITest apiTest;

    LoadBitmapTask( APITest test ) {
        super();
        apiTest = test;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return decodeUrl( (String[])params );
    }

    @Override
    protected void onPostExecute(Object result) {
        applyBackground( (Bitmap)result );
    }

    protected Bitmap decodeUrl(String... urls)
    {
        try
        {
            InputStream inputstream = ApiClient.openUrl(urls[0]);
            // decodeStream returns null for data it cannot decode, which applyBackground treats
            // the same as a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
            inputstream.close();
            return bitmap;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return null;
    }

    protected void applyBackground(Bitmap bitmap) {
        if( bitmap != null ) {
            apiTest.statusView.setBackgroundDrawable( new BitmapDrawable( bitmap ) );
        }
        // Cleared even on failure, so the field does not keep pointing at this finished task.
        apiTest.downloadTask = null;
    }
}
