/*
 * Maps image URLs to files in a cache folder. When external storage is mounted, the folder sits in
 * storage category 5; otherwise it is the app's internal cache folder.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.os.Environment;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.StoragePaths;

import java.io.File;

/**
 * 图像本地文件缓存类
 */
public class ImageFileCache {
    /** 本地文件缓存 */
    private File cacheDir;

    public ImageFileCache(Context context) {
        // Any state other than MEDIA_MOUNTED, including read-only, selects the internal cache
        // folder.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String allocateDir = LauncherApplication.getInstance().getStorageDir(5);
            StoragePaths storagePaths = StoragePaths.getInstance(context);
            // Category 5 is cleared each time a cache is built, before the folder is made.
            storagePaths.clearCategory(5);
            cacheDir = new File(allocateDir, "launcher-images");
        } else {
            cacheDir = context.getCacheDir();
        }
        // The folder is created only if it is missing. The result of mkdirs is not checked.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getCacheFile(String url) {
        //I identify each file with the hashCode of its URL
        String filename= String.valueOf(url.hashCode());

        return new File(cacheDir, filename);
    }
}
