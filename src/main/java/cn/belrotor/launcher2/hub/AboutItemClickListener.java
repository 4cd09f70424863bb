/*
 * Opens the launcher's about screen when the tapped row's key is "about_us".
 */
package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;

class AboutItemClickListener implements AdapterView.OnItemClickListener {
    final HubActivity activity;

    AboutItemClickListener(HubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        final String key = data.getKey();

        // The match ignores case, and any other key does nothing.
        if ("about_us".equalsIgnoreCase(key)) {
            activity.launcher.showAbout();
        }
    }
}
