/*
 * Builds directory paths on external storage for backups, downloads, keys, icon config, cache and
 * thumbnails, and runs directory checks on them. One instance keeps the context it was first
 * created with. getPathForType rebuilds the base path on every call, so a new external storage
 * location is picked up. Backup paths include a suffix from device type and screen size, so each
 * device keeps separate backups.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.os.Environment;

import cn.belrotor.launcher2.DeviceMetrics;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;

/**
 * A storage manager for the paths on external storage.
 * 
 */
public class StoragePaths {
    
    /** A singleton instance of StoragePaths. */
    private static StoragePaths instance;

    /** A lock for synchronization. */
    private final Object lock = new Object();

    /** The context this instance is associated with. */
    private Context context;

    /** The base path to all directories managed by this class. */
    private String basePath;

    /**
     * Constructs the singleton instance.
     * 
     * @param context the context to which this instance is bound
     */
    private StoragePaths(Context context) {
        this.context = context;
    }

    /**
     * Returns the singleton instance of StoragePaths.
     * 
     * @param context the Context of the application
     * @return a singleton instance of StoragePaths
     */
    public static StoragePaths getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context and return the instance built with the first one.
            instance = new StoragePaths(context);
        }
        return instance;
    }

    /**
     * Applies LauncherUtils.ensureDirectory to the path of the given type.
     * 
     * @param type the path type, see getPathForType
     * @return the result of LauncherUtils.ensureDirectory
     */
    public boolean clearCategory(int type) {
        final String path = getPathForType(type);
        // The path is computed outside the lock and only ensureDirectory runs under it, so
        // concurrent calls on this instance run it one at a time.
        synchronized (lock) {
            return LauncherUtils.ensureDirectory(path);
        }
    }

    /**
     * Returns the path associated with a path type.
     * 
     * @param type 1 backups, 2 download, 3 key, 4 icon config, 5 cache, 6 thumbnails
     * @return the path for the given type
     */
    public String getPathForType(int type) {
        final String SEPARATOR = "/";

        basePath = Environment.getExternalStorageDirectory().toString()
                + SEPARATOR;

        // The app folder is appended only when a context is present; with a null context every
        // path sits directly under the external storage root.
        if( context != null ) {
        	basePath += "mobi.ralvoto.launcher";
        }
        
        String pathString = basePath;

        // For example, type 6 on a standard phone build at 720x1280 gives the base, then
        // /backups/phone-720x1280/thumbnails. An unknown type returns the base path alone.
        switch (type) {
            case 1: // backups
                pathString += (SEPARATOR + "backups" + getResolutionSuffix());
                break;
            case 2: // download
                pathString += (SEPARATOR + "download");
                break;
            case 4: // icon config
                pathString += (SEPARATOR + "backups" + getResolutionSuffix() + "/iconConfig");
                break;
            case 6: // thumbnails
                pathString += (SEPARATOR + "backups" + getResolutionSuffix() + "/thumbnails");
                break;
            case 5: // cache
                pathString += (SEPARATOR + ".cache");
                break;
            case 3: // key
                pathString += (SEPARATOR + ".passwd/key");
                break;
        }
       
        return pathString;
    }
    
    /**
     * Returns the resolution suffix string.
     * 
     * @return the String representing the device resolution
     */
    public String getResolutionSuffix() {
    	// The returned instance is discarded; the call runs before LauncherConfig.isPad is read
    	// below.
    	LauncherConfig.getInstance(context);
    	
        // A standard phone build at 720x1280 gives /phone-720x1280; a non-standard build appends a
        // dash and LauncherApplication.buildTag.
        final String suffix = "/"
                + (LauncherConfig.isPad ? "pad" : "phone") + "-"
                + String.valueOf(DeviceMetrics.screenWidth) + "x"
                + String.valueOf(DeviceMetrics.screenHeight)
                + (LauncherApplication.isStandardBuild ? "" : "-" + LauncherApplication.buildTag);
        
        return suffix;
    }
    
    /*
     * 查找缩略图存放的位置
     */
    public String getThumbnailDir() {
    	// Lies in the app's private data directory rather than under getPathForType, so it does
    	// not depend on external storage.
    	return "/data/data/" + this.context.getPackageName() + "/thumbnails";
    }
}
