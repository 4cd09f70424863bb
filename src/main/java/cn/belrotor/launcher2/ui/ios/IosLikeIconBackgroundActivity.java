/*
 * Shows the designer backgrounds in a four-column grid through BackgroundImageAdapter, with taps
 * going to BackgroundItemClickListener. Both are built with this activity and look backgrounds up
 * through backgroundManager.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.ralvoto.launcher6i.R;

/**
 * The designer's picker of a background; a tap answers with the background's name.
 */
public class IosLikeIconBackgroundActivity extends Activity {
    IconBackgroundManager backgroundManager;
    final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.designer_background);
        backgroundManager = new IconBackgroundManager(this);
        IosLikeIconDesignerActivity.showGrid(this, new BackgroundImageAdapter(this, this), new BackgroundItemClickListener(this));
    }

    String getBackgroundName(int position) {
        // position indexes names directly. Anything outside 0 to backgroundCount() minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return backgroundManager.names[position];
    }
}
