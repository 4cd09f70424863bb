package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

/**
 * Maps the two rows of the launcher menu dialog to their actions: row 0 starts the primary action
 * and row 1 the secondary one. Any other row does nothing, and the current dialog is dismissed in
 * every case.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final Launcher launcher;

    MenuItemClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                 launcher.startPrimaryAction();
                 break;
            }
            case 1: {
                launcher.startSecondaryAction();
                break;
            }
        }
        IosLikeDialogBuilder.getCurrentDialog().dismiss();
    }
}
