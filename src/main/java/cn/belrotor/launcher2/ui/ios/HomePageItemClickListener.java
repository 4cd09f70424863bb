/*
 * Item listener for the home page list, where the tapped row's key decides the action. The key
 * custom, in any letter case, opens a dialog for a custom choice. Any other key is passed straight
 * to HomePageSettingActivity.applyPage.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListItemData;

class HomePageItemClickListener implements AdapterView.OnItemClickListener {
    
    final HomePageSettingActivity activity;
    
    HomePageItemClickListener(final HomePageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        final String key = data.getKey();
        if("custom".equalsIgnoreCase(key))
            activity.showCustomDialog();
        else
            HomePageSettingActivity.applyPage(activity, key);
    }
}
