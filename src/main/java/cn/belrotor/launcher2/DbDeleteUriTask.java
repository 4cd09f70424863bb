/*
 * Runnable that deletes whatever one content URI addresses through a ContentResolver, and prints
 * and swallows any exception raised by the delete.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

class DbDeleteUriTask implements Runnable {
	final LauncherDbHelper owner;
	final ContentResolver resolver;
	final Uri uri;
	
	DbDeleteUriTask(LauncherDbHelper owner, ContentResolver resolver, Uri uri) {
        this.owner = owner;
        this.resolver = resolver;
        this.uri = uri;
    }
	
	public void run() {
        try {
            // With null selection and arguments, every row matched by the URI itself is deleted.
            resolver.delete(uri, null, null);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
}
