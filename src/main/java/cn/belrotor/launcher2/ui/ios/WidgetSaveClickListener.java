/*
 * Save button listener that saves the widget settings and then finishes the activity, so the
 * choices are stored before the screen closes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class WidgetSaveClickListener implements View.OnClickListener {
    
    final WidgetSettingsActivity activity;
    
    WidgetSaveClickListener(final WidgetSettingsActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.saveSettings();
        activity.finish();
    }
}
