/*
 * Confirm button of the restore dialog: it hands the activity's pendingMessage, set before the
 * dialog opened, to IconSortActivity.processMessage.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class BackupRestoreConfirmClickListener implements View.OnClickListener {
    
    final BackupItemClickListener owner;
    BackupRestoreConfirmClickListener(final BackupItemClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        IconSortActivity.processMessage(owner.activity, owner.activity.pendingMessage);
    }
}
