/*
 * Click listener tied to an AboutUsActivity whose onClick does nothing, so a click on its view has
 * no effect.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class AboutEmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        
    }
    final AboutUsActivity activity;
    AboutEmptyClickListener(final AboutUsActivity activity) {
        this.activity = activity;
    }
}
