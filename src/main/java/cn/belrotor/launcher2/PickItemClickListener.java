package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;

/**
 * A row of the list of widget providers or shortcut makers: the list closes and the launcher takes
 * the one picked.
 */
class PickItemClickListener implements AdapterView.OnItemClickListener {
    final Launcher launcher;
    final ArrayList items;

    PickItemClickListener(Launcher launcher, ArrayList items) {
        this.launcher = launcher;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IosLikeDialogBuilder.getCurrentDialog().dismiss();
        launcher.onItemPicked(items.get(position));
    }
}
