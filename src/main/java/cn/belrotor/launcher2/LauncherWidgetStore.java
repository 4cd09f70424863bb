/*
 * Keeps an in-memory list of launcher widgets and mirrors changes to the favorites database.
 * addWidget, removeWidget and clearWidgets change the list at once, and when bindFinish is true
 * they post a worker-thread task that calls back into insertWidget, deleteWidgetFromDb or
 * deleteAll. updateWidget posts its task every time. The database methods do their ContentResolver
 * work directly on whatever thread calls them, and one lazily created instance holds the converted
 * application context.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.belrotor.launcher2.util.LauncherUtils;

import java.util.ArrayList;

public class LauncherWidgetStore {
    
    private LauncherWidgetStore(Context context) {
        this.context = context;
    }

    /**
     * Created on the first call, which converts the context with LauncherUtils.getAppContext.
     * Later calls return the same instance and ignore their context argument.
     */
    public static LauncherWidgetStore getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherWidgetStore(LauncherUtils.getAppContext(context));
        }
        
        return instance;
    }
    
    /**
     * With bindFinish false only the in-memory list changes and no database row is written.
     */
    public void addWidget(LauncherAppWidgetInfo launcherInfo, boolean bindFinish) {
        widgets.add(launcherInfo);
        if (bindFinish) {
            LauncherModel.runOnWorkerThread(new WidgetInsertTask(this, launcherInfo));
        }
    }
    
    public void removeWidget(LauncherAppWidgetInfo launcherInfo, boolean bindFinish) {
        widgets.remove(launcherInfo);
        if (bindFinish) {
            LauncherModel.runOnWorkerThread(new WidgetDeleteTask(this, launcherInfo));
        }
    }
    
    public void clearWidgets(boolean bindFinish) {
        widgets.clear();
        if (bindFinish) {
            LauncherModel.runOnWorkerThread(new WidgetClearTask(this));
        }
    }
    
    public void updateWidget(LauncherAppWidgetInfo launcherInfo) {
        LauncherModel.runOnWorkerThread(new WidgetUpdateTask(this, launcherInfo));
    }
    
    /**
     * Writes the widget's values and inserts them through the notify or silent Uri. On success the
     * new row id is read from the returned Uri and stored on the widget.
     */
    public void insertWidget(LauncherAppWidgetInfo launcherInfo, boolean notify) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        
        launcherInfo.writeToValues(values);
        Uri result = resolver.insert(notify ? FavoritesUris.notifyUri : 
            FavoritesUris.silentUri, values);
        
        if (result != null) {
            // If the Uri's second path segment is "17", the widget's id becomes 17. parseInt
            // throws if that segment is not a number.
            launcherInfo.setId((long)Integer.parseInt(result.getPathSegments().get(1)));
        }
    }
    
    /**
     * Addresses the widget's own row by its id through buildItemUri with false, so the id must
     * already be set, for example by insertWidget.
     */
    public void updateWidgetInDb(LauncherAppWidgetInfo info) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        
        info.writeToValues(values);
        
        Uri uri = FavoritesUris.buildItemUri(info.getId(), false);
        resolver.update(uri, values, null, null);
    }
    
    public void deleteWidgetFromDb(LauncherAppWidgetInfo info) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = FavoritesUris.buildItemUri(info.getId(), false);
        resolver.delete(uri, null, null);
    }
    
    /**
     * Deletes the database row of each widget currently in the list, one delete per widget. Rows
     * of widgets that are not in the list are not touched.
     */
    public void deleteAll(){
    
        for (Object obj : widgets) {
            deleteWidgetFromDb((LauncherAppWidgetInfo) obj);
        }
    }
    
    
    /**
     * Single shared instance, set on the first getInstance call.
     */
    private static LauncherWidgetStore instance = null;
    private Context context;
    /**
     * Raw list of LauncherAppWidgetInfo. Entries are removed by equals, so removeWidget with an
     * unequal object leaves the list unchanged.
     */
    private ArrayList widgets = new ArrayList();

}
