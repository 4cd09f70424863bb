/*
 * Runnable that deletes the rows addressed by one content URI through a ContentResolver, and
 * prints and swallows any exception so a failed delete never escapes run.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

class DbDeleteTask implements Runnable {
	final LauncherDbHelper owner;
	final ContentResolver resolver;
	final Uri uri;
	
	DbDeleteTask(LauncherDbHelper owner, ContentResolver resolver, Uri uri) {
        this.owner = owner;
        this.resolver = resolver;
        this.uri = uri;
    }
	
	public void run() {
        try {
            // No selection is passed, so the URI alone decides which rows are removed.
            resolver.delete(uri, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
