/*
 * Launches the given item with its view when the attached view is clicked. The clicked view
 * argument is ignored in favour of the stored one.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ItemLaunchClickListener implements View.OnClickListener {
    final Launcher launcher;
    final AtomItemInfo info;
    final View view;
    ItemLaunchClickListener(Launcher launcher, AtomItemInfo info, View view) {
        this.launcher = launcher;
        this.info = info;
        this.view = view;
    }


    @Override
    public void onClick(View v) {
        launcher.launchItem(info, view);
    }
}
