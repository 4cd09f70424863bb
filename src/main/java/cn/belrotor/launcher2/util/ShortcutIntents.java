/*
 * Builds shortcut-install intents that carry a target intent, a title and sometimes an icon,
 * caching each in a static field. The first call builds the intent. Later calls only refresh the
 * title from current resources and return the same shared object, so any change a caller makes to
 * it is seen by every later caller.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.belrotor.launcher2.LauncherApplication;

import mobi.ralvoto.launcher6i.R;

public class ShortcutIntents {
    private static Intent launcherIntent = null;
    private static Intent homeIntent = null;
    private static Intent settingsIntent = null;

    private static Intent browserShortcut = null;
    private static Bitmap browserIconA = null;
    private static Bitmap browserIconB = null;
    private static Bitmap browserIconC = null;
    private static Bitmap browserIcon = null;
    private static Intent websiteShortcut = null;

    public static Intent createBrowserShortcut(Context context) {
        String title = context.getResources().getString(R.string.browser_title);

        if (browserShortcut == null) {
    	    Intent intent = new Intent(Intent.ACTION_VIEW);
    	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

    	    browserShortcut = new Intent();
    	    browserShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    	    browserShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

    	    // The icon is fetched once from LauncherApplication and reused. Only the browser
    	    // shortcut carries one; the website shortcut has none.
    	    if (browserIcon == null) {
    	        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
    	        browserIcon = app.getIconBitmap(0, null);
    	    }
    	    browserShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, browserIcon);
        } else {
            // Re-reading the title on each call keeps the name in step with the current resources,
            // for example after a locale change.
            browserShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        }

        return browserShortcut;
    }

    public static Intent createWebsiteShortcut(Context context) {
        // Uses the same browser_title string as the browser shortcut.
        String title = context.getResources().getString(R.string.browser_title);

        if (websiteShortcut == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));

            websiteShortcut = new Intent();
            websiteShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            websiteShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        } else {
            websiteShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        }

        return websiteShortcut;
    }
}
