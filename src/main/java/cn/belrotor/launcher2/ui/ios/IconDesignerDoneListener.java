/*
 * Click listener that forwards every click to onDoneClicked on the IosLikeIconDesignerActivity it
 * was built with.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class IconDesignerDoneListener implements View.OnClickListener {
    
    final IosLikeIconDesignerActivity activity;

    IconDesignerDoneListener(final IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onDoneClicked();
    }

}
