/*
 * Save button listener that calls save on its FontAndIconSettings each time its view is clicked.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class FontIconSaveClickListener implements View.OnClickListener {
    
    final FontAndIconSettings settings;
    FontIconSaveClickListener(final FontAndIconSettings settings){
        this.settings = settings;
    }
    
    @Override
    public void onClick(View v) {
        settings.save();
    }
}
