/*
 * A record of one download task for DownloadNotifier, which reads its icon and title when drawing
 * and uses its Uri as the target when a completed notification is tapped.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.net.Uri;

class NotificationInfo {
	
	final DownloadNotifier owner;  
	
    Notification notification;  
    int icon;  
    String title;  
    String text;  
    Uri uri;

 
    public NotificationInfo(DownloadNotifier owner, int icon, String title, String text, Uri tag) {  
    	this.owner = owner;
    	this.notification = new Notification();  
        this.icon = icon;  
        this.title = title;  
        this.text = text;  
        this.uri = tag;  
    }  
    
}
