/*
 * Back button of the icon designer. With no pending scope, and a current scope equal to the one
 * passed in under apply_rules_value_key, it just finishes. Otherwise it commits the changes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class DesignerBackClickListener implements View.OnClickListener {

    final IosLikeIconDesignerActivity activity;
    DesignerBackClickListener(final IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        ApplyScope applyScope = (ApplyScope)activity.intent.getSerializableExtra("apply_rules_value_key");
        if (activity.pendingScope == null && activity.currentScope.equals(applyScope)) {
            activity.finish();
        } else {
            activity.commitChanges();
        }
    }
}
