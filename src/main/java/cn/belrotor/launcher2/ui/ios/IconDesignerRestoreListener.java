/*
 * On click, sets the extra icon_designer_restore_default_key to true on the activity's shared
 * resultIntent, then calls its finishWithResult.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class IconDesignerRestoreListener implements View.OnClickListener {
    
    final IosLikeIconDesignerActivity activity;    

    IconDesignerRestoreListener(final IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.resultIntent.putExtra("icon_designer_restore_default_key", true);
        this.activity.finishWithResult();
    }

}
