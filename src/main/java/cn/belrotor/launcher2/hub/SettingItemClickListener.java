/*
 * Opens the iOS-style settings screen when the tapped row's key is "setting".
 */
package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;

class SettingItemClickListener implements AdapterView.OnItemClickListener {
    final HubActivity activity;

    SettingItemClickListener(HubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        final String key = data.getKey();

        // The match ignores case, and any other key is ignored.
        if ("setting".equalsIgnoreCase(key)) {
            activity.openIosLikeSettings();
        }
    }
}
