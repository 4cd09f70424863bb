/*
 * Opens the push message list when the tapped row's key is "notification".
 */
package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    final HubActivity activity;

    NotificationItemClickListener(HubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        final String key = data.getKey();

        // The match ignores case, and other keys do nothing.
        if ("notification".equalsIgnoreCase(key)) {
            activity.openPushMessages();
        }
    }
}
