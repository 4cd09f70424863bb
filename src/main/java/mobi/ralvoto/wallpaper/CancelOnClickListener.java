/*
 * Click listener that finishes the owning activity on any click; the activity passes it to the
 * network-error dialog.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;

class CancelOnClickListener
    implements android.view.View.OnClickListener
{

    final WallpaperOnlineActivity activity;

    CancelOnClickListener(WallpaperOnlineActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
