/*
 * Confirm button of the overwrite dialog: it processes the message that BackupItemClickListener
 * left in the activity's pendingMessage.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class BackupOverwriteConfirmClickListener implements View.OnClickListener {
    
    final BackupItemClickListener owner;
    BackupOverwriteConfirmClickListener(final BackupItemClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        IconSortActivity.processMessage(owner.activity, owner.activity.pendingMessage);
    }
}
