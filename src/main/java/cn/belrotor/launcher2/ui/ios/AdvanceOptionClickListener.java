/*
 * Click listener bound to one option index of an AdvanceSettingsActivity; a click first selects
 * that option and then updates that option's view, so the view is refreshed after the selection
 * has changed.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class AdvanceOptionClickListener implements View.OnClickListener {

    final int index;
    final AdvanceSettingsActivity activity;

    AdvanceOptionClickListener(final AdvanceSettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.selectOption(index);
        activity.updateOptionView(index);
    }
}
