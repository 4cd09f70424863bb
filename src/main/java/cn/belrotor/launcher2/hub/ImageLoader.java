/*
 * Loads images from URLs into ImageViews through three tiers: a memory cache, a file cache and an
 * HTTP download. display shows a cached bitmap at once, or shows a placeholder and queues a
 * background load on a five-thread pool. Each view's latest URL is kept in a weak map, so a
 * finished load can use isViewReused to skip a view that now wants another image. Downloaded files
 * are decoded at reduced size by powers of two.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ralvoto.launcher6i.R;

public class ImageLoader {
    /** 本地文件缓存 */
	ImageFileCache fileCache;

	/** 内存图像缓存 */
	BitmapCache memoryCache = new BitmapCache();
	
	/**
	 * Shown while a load is pending. It is set after submitLoad queues the request.
	 */
	final int placeholderRes = R.drawable.hub_notification;
	
	/** 存储视图关联的URL，用于保证图像加载到正确的视图 */
	private Map viewUrls = Collections.synchronizedMap(new WeakHashMap<View, String>());
	
	/** 线程池 */
	ExecutorService executor;
	
	/**
	 * The application context is kept instead of the caller's, so the loader does not hold on to
	 * an activity.
	 */
	private Context appContext;
	
 	public ImageLoader(Context context) {
		fileCache = new ImageFileCache(LauncherUtils.getAppContext(context));
        executor = Executors.newFixedThreadPool(5);
        appContext = LauncherUtils.getAppContext(context);
	}
 	
	public void display(String url, ImageView imageView) {
		// The URL is recorded before any load starts, so a result for an older URL on this view is
		// caught as stale.
		viewUrls.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			submitLoad(url, imageView);
			imageView.setImageResource(placeholderRes);
		}
	}
	
	private void submitLoad(String url, ImageView imageView) {
		ImageRequest request = new ImageRequest(this, url, imageView);
		executor.submit(new BitmapLoadTask(this, request));
	}
	
	/**
	 * Tries the cache file first and downloads only when that decode returns null. The method
	 * blocks, so it is meant for the executor threads.
	 */
	Bitmap loadBitmap(String url) {
        File cacheFile = fileCache.getCacheFile(url);
        Bitmap bmp= decodeSampled(cacheFile);
        if (bmp == null) {
			try {
				// With no network, null is returned and the cache file is left as it was.
				if (NetworkUtils.isNetworkConnected(appContext)) {
					URL imageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					// The download goes to the cache file first and is then decoded from disk, so
					// later calls read it without the network.
					OutputStream os = new FileOutputStream(cacheFile);
					copyStream(is, os);
					os.close();
					bmp = decodeSampled(cacheFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cacheFile.delete();
				bmp = null;
			}
        }
        return bmp;
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds, and the second decodes with the
	 * sample size worked out from them. A missing file returns null.
	 */
	private Bitmap decodeSampled(File f){
        Bitmap bmp = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            
            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while(true){
                // This halves while both halves stay at 70 or more. For example, 500x300 becomes
                // 250x150 and then 125x75, giving scale 4. An unreadable image gives -1 bounds, so
                // scale stays 1.
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) 
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bmp = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        }
        return bmp;
    }
	
	boolean isViewReused(ImageRequest request) {
		String url = (String) viewUrls.get(request.view);
		// The request counts as stale when the view has no recorded URL, or when its latest URL
		// differs from the one being loaded.
		return url == null || !url.equals(request.url);
	}
	
	public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer=new byte[1024];
            while(true) {
            	// Copies 1024 bytes at a time until end of stream; errors are rethrown unchecked.
            	int c = is.read(buffer,0,buffer.length);
            	if (c == -1)
                   break;
                os.write(buffer, 0, c);
            }
        } catch(Exception ex) {
            // Read and write errors come out unchecked, and callers such as loadBitmap must catch
            // them.
            throw new RuntimeException(ex);
        }
    }
}
