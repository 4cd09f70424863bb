/*
 * Launches the given item with its stored view on any click. The clicked view argument is not
 * used.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ItemLaunchFallbackClickListener implements View.OnClickListener {
    final Launcher launcher;
    final AtomItemInfo info;
    final View view;

    ItemLaunchFallbackClickListener(Launcher launcher, AtomItemInfo info, View view) {
        this.launcher = launcher;
        this.info = info;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        launcher.launchItem(info, view);
    }
}
