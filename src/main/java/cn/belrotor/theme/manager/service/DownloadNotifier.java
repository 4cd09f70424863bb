/*
 * Keeps a NotificationInfo per download, keyed by its notification id, and draws every task into
 * one shared Notification through the NotificationManager. A caller registers a task with addTask,
 * supplies the Notification with setNotification, then calls updateTaskProgress repeatedly. Each
 * percent becomes a custom progress view, a completion message or a failure message. On
 * completion, tapping the notification opens the task's file Uri as an Android package instead of
 * the default activity intent.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;

import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.LayoutRes;
import cn.belrotor.theme.manager.StringRes;

public class DownloadNotifier {

	private Context context;  
    private PendingIntent contentIntent;  
    private NotificationManager nm;  
    private Notification notification;
    private HashMap tasks;  
 
    private DownloadNotifier() {  
    }  
 
    public DownloadNotifier(Context context) {  
        this.context = context;  
        // This is the default tap action for progress and failure notifications; showResult swaps
        // it out on success.
        this.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,context.getClass()),0);  
        this.nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);  
        this.tasks = new HashMap();
    }  
    
    public int addTask(int icon, String title, String text, Uri tag) {
        NotificationInfo info = new NotificationInfo(this, icon, title, text, tag);
        // The id is the entry count plus one plus 100, so an empty map gives 101 and a map with
        // one entry gives 102.
        int taskID = tasks.size();
        taskID ++ ;
        int notificationID = taskID + 100;
        tasks.put(notificationID, info);
        return notificationID;
    }
 
    public void removeTask(int notificationID) {  
    	tasks.remove(notificationID);  
        System.gc();  
    }
    
    
    /**
     * Returns false for an unknown id. A percent of -999 or less shows failure, 101 or more shows
     * completion, and anything else shows progress. For example, 42 sets the bar to 42 of 100 and
     * builds the text from the downloading string, the title and "42".
     */
    public boolean updateTaskProgress(int notificationID, int percent)
    {
    	NotificationInfo info=(NotificationInfo)tasks.get(notificationID);
    	if(info==null)
    		return false;
    	Resources res;
    	res= context.getResources();
    	if (percent <= -999) {
    		showResult(notificationID, info.title, res.getString(StringRes.downloadFailed), false);
    	} else if(percent >= 101) {
    		showResult(notificationID, info.title, res.getString(StringRes.downloadComplete), true);
    	} else {
    		String msg =  res.getString(StringRes.downloading)+""+info.title+""+percent+"";
    		showProgress(notificationID, msg, percent);
    	}
    	
    	return true;
    }
    
    
    /**
     * The stored Notification is shared by every task, and showProgress and showResult dereference
     * it, so it must be set before the first updateTaskProgress.
     */
    public void setNotification(int notificationID, Notification notification){
		this.notification = notification;
	}  
 
 
 
    private void showProgress(int notificationID,String text,int percent) {  
    	NotificationInfo info = (NotificationInfo) tasks.get(notificationID); 
        if (info != null) {  
            // The RemoteViews are rebuilt on every update, with the bar's maximum fixed at 100, so
            // percent is expected to fall between 0 and 100.
            notification.contentView = new RemoteViews(context.getPackageName(), LayoutRes.downloadNotification);  
            notification.contentView.setImageViewResource(IdRes.notificationIcon, info.icon);  
            notification.contentView.setTextViewText(IdRes.notificationText, text);
            notification.contentView.setProgressBar(IdRes.notificationProgress, 100, percent,false);  
            notification.contentIntent = this.contentIntent;  
            nm.notify(notificationID, notification);  
 
        }  
    }  
 
    private void showResult(int notificationID, String title, String text, boolean isOk) {  
    	NotificationInfo info = (NotificationInfo) tasks.get(notificationID);  
        if (info != null) {  
        	PendingIntent contentIntent = this.contentIntent;
        	if (isOk){
        		Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the package-archive MIME type asks the system to open the
                // downloaded file as an Android package.
                intent.setDataAndType(info.uri,"application/vnd.android.package-archive");
                contentIntent = PendingIntent.getActivity(context,0, intent, 0);
        	}
        	// Dropping the custom progress view lets setLatestEventInfo fill the standard layout
        	// with the title and result text.
        	notification.contentView = null;
        	notification.icon = info.icon;
            notification.setLatestEventInfo(context, title, text,contentIntent);
            nm.notify(notificationID, notification);  	
        }  
    }  
  
}
