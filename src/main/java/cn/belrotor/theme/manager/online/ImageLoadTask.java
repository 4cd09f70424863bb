/*
 * Loads preview or icon bitmaps for one AppInfo on a background thread and hands each bitmap to a
 * Handler. doInBackground walks the given URIs and waits on a static lock, shared by every task,
 * while ready is false; release() sets ready and wakes every waiting task. A URI whose scheme is
 * not "file" is first read from a disk cache file named by ThemeHelper. Otherwise it is
 * downloaded, scaled to icon or card size by listType, written to that cache and published.
 * onProgressUpdate then posts each AppPreview to the handler on the UI thread.
 */
package cn.belrotor.theme.manager.online;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.lib.IconSizes;
import cn.belrotor.lib.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

class ImageLoadTask extends AsyncTask<Uri, AppPreview, Integer> {

    /**
     * Monitor shared by all instances: it guards ready and is the object that waiting tasks block
     * on.
     */
    private static Object lock = new Object();
    // 就绪
    private static boolean ready = true;

    private String listType;

    private AppInfo info;
    private Handler handler;

    @Override
    protected void onPreExecute() {
    }

    /**
     * Null or empty input yields 0 and no work; otherwise it returns 100 once every non-null URI
     * has been tried, whether or not its load succeeded.
     */
    protected Integer loadImages(Uri... uris) {
        if (uris == null) {
            Log.d("ImageLoadTask", "Params Uri null !");
            return 0;
        }
        for (int i = 0; i < uris.length; i++) {
            if (uris[i] != null) {
                synchronized (lock) {
                    // A plain if rather than a loop, so a thread that is woken continues to load
                    // without checking ready again; an interrupt is only printed and loading goes
                    // on.
                    if (!ready) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                loadUri(uris[i]);
            }
        }
        return 100;
    }

    private void loadUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            // URIs with the "file" scheme are skipped entirely; a null scheme, such as a bare
            // package-name URI, is treated like a remote one.
            if (scheme == null || !scheme.equals("file")) {
                String cacheFileName = ThemeHelper.getCacheFileName(info, uri);
                if (cacheFileName != null) {
                    File cacheFile = new File(cacheFileName);
                    // A readable cached bitmap short-circuits the download, so a cache hit is
                    // published with no network access.
                    Bitmap bitmap = BitmapUtils.decodeFile(cacheFile, 0, 0);
                    if (bitmap != null) {
                        publishProgress(new AppPreview(info, bitmap, uri));
                        return;
                    }
                }

                URL url = null;
                try {
                    url = new URL(uri.toString());
                } catch (Exception e) {
                    // A URI that is not a valid URL, or whose stream cannot be opened, is dropped
                    // silently with nothing published.
                    return;
                }
                InputStream inputStream = null;
                try {
                    inputStream = url.openStream();
                } catch (Exception e) {
                    return;
                }
                Bitmap result = null;
                int width = IconSizes.getIconWidth();
                int height = IconSizes.getIconHeight();
                // Only listType "icon" keeps icon dimensions; any other value, null included,
                // scales the download to card size.
                if ("icon".equals(listType)) {
                    width = IconSizes.getIconWidth();
                    height = IconSizes.getIconHeight();
                } else {
                    width = IconSizes.getCardWidth();
                    height = IconSizes.getCardHeight();
                }
                result = BitmapUtils.decodeStream(inputStream, width, height);
                // Caching happens before publishing, so the next run for the same URI hits the
                // cache; a null result is neither cached nor sent on by sendResult.
                saveCache(result, cacheFileName);
                publishProgress(new AppPreview(info, result, uri));
            }
        }
    }

    private boolean fileExists(String fileName) {
        boolean ifExists = false;
        if (fileName != null) {
            File file = new File(fileName);
            try {
                if (file.exists() && file.canRead()) {
                    ifExists = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ifExists;
    }

    /**
     * An existing readable cache file is never overwritten, so a stale image stays until that file
     * is removed.
     */
    private void saveCache(Bitmap bitmap, String cacheFileName) {
        if (bitmap != null && !bitmap.isRecycled() && cacheFileName != null) {
            if (fileExists(cacheFileName)) {
                Logger.debug("ImageLoadTask", "already have a vaild cache!");
            } else {
                BitmapUtils.saveBitmap(bitmap, cacheFileName);
            }
        }
    }

    protected void handleResult(Integer result) {
    }

    /**
     * Only the first AppPreview of a progress batch is sent. what is 7 when listType is "preview"
     * and 6 otherwise, and obj carries the preview.
     */
    protected void sendResult(AppPreview... appPreviews) {
        AppPreview appPreview = null;
        if (appPreviews != null) {
            appPreview = appPreviews[0];
        }
        if (appPreview != null && handler != null) {
            Message message = new Message();
            if ("preview".equals(listType)) {
                message.what = 7;
            } else {
                message.what = 6;
            }
            message.obj = appPreview;
            handler.sendMessage(message);
        }
    }

    @Override
    protected Integer doInBackground(Uri... uris) {
        return loadImages(uris);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        handleResult(integer);
    }

    @Override
    protected void onProgressUpdate(AppPreview... values) {
        sendResult(values);
    }

    @Override
    protected void onCancelled() {

    }

    /**
     * Lets every task blocked in loadImages continue; it holds the lock so that setting the flag
     * and waking the waiters happen together.
     */
    public static void release() {
        synchronized (lock) {
            ready = true;
            lock.notifyAll();
        }
    }
}
