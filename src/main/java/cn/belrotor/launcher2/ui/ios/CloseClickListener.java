/*
 * Click listener that finishes its SettingsBrowserShortcutActivity, closing that screen when its
 * view is clicked.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        activity.finish();
    }
    CloseClickListener(final SettingsBrowserShortcutActivity activity){
        this.activity = activity;
    }
    final SettingsBrowserShortcutActivity activity;
}
