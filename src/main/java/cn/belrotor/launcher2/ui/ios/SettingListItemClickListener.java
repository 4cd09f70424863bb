/*
 * List item listener for IosLikeSettingActivity that acts only on the row at position 1 and
 * forwards that click to onSecondItemClick; clicks on every other row are ignored.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

class SettingListItemClickListener implements AdapterView.OnItemClickListener {
    final IosLikeSettingActivity activity;

    SettingListItemClickListener(IosLikeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            activity.onSecondItemClick();
        }
    }
}
