/*
 * Click listener that finishes the owning activity on any click; the activity attaches it to its
 * back button.
 */
package mobi.ralvoto.wallpaper;

import android.view.View;

class FinishOnClickListener
    implements android.view.View.OnClickListener
{

    final WallpaperOnlineActivity activity;

    FinishOnClickListener(WallpaperOnlineActivity activity)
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
