/*
 * Click listener holding a SearchDomainSettings whose onClick does nothing, so taps on its view
 * have no effect.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class EmptyDomainClickListener implements View.OnClickListener {
    final SearchDomainSettings settings;
    EmptyDomainClickListener(final SearchDomainSettings settings) {
        this.settings = settings;
    }
    
    @Override
    public void onClick(View v) {
        
    }
}
